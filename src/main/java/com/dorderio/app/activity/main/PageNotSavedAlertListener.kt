/*
 * Reacts to a failed page save by clearing the pending reload flag, fading out the progress wheel
 * and showing a dialog that neither back nor an outside tap can dismiss. The message joins a fixed
 * warning, advice chosen from the current connection state, and a closing request to tap save. The
 * title depends on whether the device is online. The Save button refreshes the toolbar, and Help
 * opens the contact form for a saving issue.
 */
package com.dorderio.app.activity.main

import android.os.Build
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.ViewUtils
import com.dorderio.core.base.ColorUtils
import com.dorderio.core.util.AlertUtils
import com.dorderio.core.util.Connectivity
import com.pnikosis.materialishprogress.ProgressWheel

internal class PageNotSavedAlertListener(val activity: DesignEditorActivity) : Function3<String, Int, String?, Unit> {
    override fun invoke(someString: String, someInt: Int, p3: String?) {
        // This clears the reload flag that SaveStartPendingReloadSetter sets.
        activity.pendingReload = false

        ViewUtils.animateVisibility(activity.findViewById<ProgressWheel>(com.solrelix.dorderio.R.id.progressBar), false, 500, false)

        // The when takes the first matching case. Offline gives no advice, EDGE or GPRS gives two
        // sentences, and any other non-Wi-Fi connection asks for Wi-Fi. The proxy or VPN case is
        // reached only when the connection counts as Wi-Fi; otherwise the generic Wi-Fi advice is
        // used.
        val savePendingAlertMessage = ColorUtils.getString(R.string.do_not_close_the_app_etc) + "\n" +
                when {
                    !Connectivity.isOnline(activity) -> ""
                    Connectivity.isEdgeOrGprs(activity) -> ColorUtils.getString(R.string.we_strongly_advice_against_using_edge_or_gprs) + " " + ColorUtils.getString(R.string.please_connect_to_a_wifi_network_etc)
                    !Connectivity.isWifi(activity) -> ColorUtils.getString(R.string.please_connect_to_a_wifi_network_etc)
                    Connectivity.getActiveNetworkInfo(activity)?.let { 
                        // Network type 16 is a proxy, 17 a VPN
                        (it.type == 16 || (Build.VERSION.SDK_INT >= 21 && it.type == 17)) &&
                                it.isAvailable &&
                                it.isConnected
                    } == true -> ColorUtils.getString(R.string.please_try_turning_off_any_vpns_or_proxies)
                    else -> ColorUtils.getString(R.string.please_confirm_your_wifi_is_working_etc)
                } +
                "\n" + ColorUtils.getString(R.string.finally_return_here_and_tap_save_to_prevent_losing_all_your_work)
        
        val dialog = AlertUtils.show(
            AlertUtils.alert(
                activity,
                savePendingAlertMessage,
                if (Connectivity.isOnline(activity)) ColorUtils.getString(R.string.we_are_having_trouble_saving_your_project)
                else ColorUtils.getString(R.string.you_have_lost_your_internet_connection)
            ) {
                positiveButton(R.string.save) {
                    activity.refreshToolbar()
                }
                neutralPressed(R.string.help) {
                    activity.showContactForm("saving_issue", 2)
                }
            }
        )

        // AlertUtils.show can return null, and then neither cancel flag is set.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
    }
}
