/*
 * Handles a failed editor save and picks one recovery path. It first resets the deferred, closing
 * and pending state, cancels lifecycle coroutines and FirestarterK requests, and stores the
 * history version. An error with an origin and elements is treated as shopping-cart licenses
 * blocking the save. A missing username at least 45 seconds after the last sign-in triggers a
 * silent sign-in. A status that is online, not slow and different from the one recorded at save
 * start retries the save. Otherwise a blocking saving-issue alert is shown when a latest version
 * exists, or support is offered.
 */
package com.dorderio.app.activity.main

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import androidx.lifecycle.lifecycleScope

import com.solrelix.dorderio.R
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.lastSignInTime
import com.dorderio.app.utilities.dismissSupport
import com.dorderio.app.utilities.mapTo
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.test.editor
import com.dorderio.core.base.string
import com.dorderio.core.util.activeNetworkCapabilities
import com.dorderio.core.util.activeNetworkInfo
import com.dorderio.core.util.alert
import com.dorderio.core.util.connectionStatus
import com.dorderio.core.util.isOnWifi
import com.dorderio.core.util.jsonString
import com.dorderio.core.util.logD
import com.dorderio.core.util.logE
import com.dorderio.core.util.logI
import com.dorderio.core.util.logW
import com.dorderio.core.util.showWithKeys

import kotlinx.coroutines.cancelChildren

import org.json.JSONArray
import org.json.JSONObject

internal class EditorSaveErrorListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jsonArray: JSONArray?, editorError: String?) {
        // isSavingDeferred is read before it is reset; a false value marks the failure as coming
        // from a JS event, and this flag is passed on to every retry and sign-in handler below.
        val fromJsEvent = !activity.isSavingDeferred
        activity.deferActions = false
        activity.closing = false
        activity.isSavingDeferred = false
        activity.pendingEvent = null

        // Cancels the coroutines running in the lifecycle scope (which stays open for the sign-in
        // and retries below) and any outstanding FirestarterK requests, so nothing from the failed
        // save keeps running.
        activity.lifecycleScope.coroutineContext.cancelChildren()
        FirestarterK.cancel()

        activity.storeCurrentHistoryVersionIfChanged()

        // The error text comes from the JSON's error field, else the whole array as text, else
        // editorError, and it can still be null.
        val error = json?.let { jsonString("error", null, it) } ?: jsonArray?.toString() ?: editorError

        // The status is matched as text: "(online)" marks a connection and "(SLOW!)" a slow one.
        val networkStatus = connectionStatus(activity)
        val online = "(online)" in networkStatus
        val edge = "(SLOW!)" in networkStatus

        logD("NETWORK STATUS: $networkStatus")

        // An error carrying an origin and an elements array is read as the save being blocked by
        // shopping cart items.
        if (json != null && jsonString("origin", null, json) != null && json.has("elements")) {
            // With no stored background removals, the error is logged as invalid and the cart is
            // cleared, with ClearCartSaveRetryAction given fromJsEvent and the JSON.
            if (activity.backgroundRemovals.isEmpty()) {
                logE(Exception("INVALID SAVING ERROR $json"))
                activity.clearShoppingCart(ClearCartSaveRetryAction(activity, fromJsEvent, json))
                return
            }

            // Each element yields an (id, licenseId) pair; the LinkedHashSet drops duplicate pairs
            // and keeps their order.
            val pendingLicenses = json.getJSONArray("elements").mapTo(LinkedHashSet<Pair<String, String>>()) { element: JSONObject ->
                element.getString("id") to element.getString("licenseId")
            }

            for ((elementId, licenseId) in pendingLicenses) {
                if (activity.backgroundRemovals[elementId]?.licenseId != elementId) {
                    // Re-key the only stored removal with this license to the element it belongs to
                    val removal = activity.backgroundRemovals.entries.singleOrNull { it.value.licenseId == licenseId }
                    // If no removal or more than one removal carries the license, singleOrNull
                    // gives null and nothing is moved.
                    if (removal != null) {
                        val key = removal.key
                        val value = removal.value
                        // Example: a removal stored under "a" with license "L", reported for
                        // element "b", is moved to key "b".
                        if (key != elementId) {
                            activity.backgroundRemovals.remove(key)
                            activity.backgroundRemovals[elementId] = value
                        }
                    }
                }
            }

            val action = activity.actionOnSave

            // The pending save action maps to the ExportFlow constant of the same name; a name
            // with no match is logged and gives null.
            val actionForLicense = action?.let {
                try {
                    ExportFlow.valueOf(it.name)
                } catch (t: Throwable) {
                    logW(3, t)
                    null
                }
            }

            activity.setUnsaved(true)

            // In the foreground, a JS-triggered save is only logged and any other save opens the
            // license payment for that flow; in the background the save service is notified.
            if (activity.inForeground) {
                if (fromJsEvent) {
                    logI("Editor autosave blocked by shopping cart widget")
                } else {
                    activity.showMediaLicensePayment(actionForLicense)
                }
            } else {
                activity.notifySaveService(
                    string(R.string.shopping_cart),
                    string(R.string.unable_to_autosave_your_project_with_items_in_your_shopping_cart)
                )
            }
        } else if (((System.currentTimeMillis() - lastSignInTime) / 1000) >= 45 && error != null && error.contains("Username could not be found")) {
            // Reached only if the error mentions a missing username and at least 45 whole seconds
            // have passed since lastSignInTime, e.g. 44 999 ms gives 44 and is skipped, while 45
            // 000 ms gives 45 and signs in.
            activity.silentSignInWithStoredCredentials(
                "EDITOR page: save",
                SilentSignInResultHandler(activity, fromJsEvent, error)
            )
        } else if (online && !edge && networkStatus != activity.lastPageId) {
            // Reached when the connection is online, not slow, and its status text differs from
            // the one stored in lastPageId at save start.
            activity.save("after connection related editor.page.saving.error", fromJsEvent)
        } else {
            // A non-negative latestVersion leads to the saving-issue alert; a negative one offers
            // support with retry and exit actions instead.
            if (activity.latestVersion >= 0) {
                // Both the current status and the one from save start count: online at both
                // suggests a server problem, and slow at either suggests a slow connection.
                val serverProblemLikely = online && "(online)" in activity.lastPageId
                val slowConnectionLikely = edge || "(SLOW!)" in activity.lastPageId

                // True only when versions are stored locally and the current page's prefs entry
                // (currentPage is 1-based) is at least latestVersion; a missing entry reads as 0,
                // e.g. stored 2 against latest 3 gives false.
                val savedLocally = activity.storesVersionsLocally && activity.project?.pages?.getOrNull(activity.currentPage - 1)?.let {
                    prefs.getInt("prefsKeyLatestVersionStoredForId_${it.id}", 0) >= activity.latestVersion
                } == true

                activity.dismissSupport()
                activity.setUnsaved(true)

                // The server-trouble title is used only for a likely server problem without a slow
                // connection; every other case says the connection was lost.
                val title = string(if (serverProblemLikely && !slowConnectionLikely) R.string.we_are_having_trouble_saving_your_project else R.string.you_have_lost_your_internet_connection)
                val msg: String

                if (savedLocally) {
                    msg = string(R.string.but_your_design_was_successfully_stored_locally_on_your_device_etc)
                } else {
                    val priorMsg = string(R.string.do_not_close_the_app_etc)

                    // Advice is empty unless a server problem is likely; then a slow link gets the
                    // EDGE/GPRS warning, a non-Wi-Fi link gets the Wi-Fi prompt, and on Wi-Fi a
                    // VPN or proxy is checked for.
                    val connectionMsg = if (!serverProblemLikely) {
                        ""
                    } else if (slowConnectionLikely) {
                        string(R.string.we_strongly_advice_against_using_edge_or_gprs) +
                            ' ' +
                            string(R.string.please_connect_to_a_wifi_network_etc)
                    } else if (!isOnWifi(activity)) {
                        string(R.string.please_connect_to_a_wifi_network_etc)
                    } else {
                        val networkInfo = activeNetworkInfo(activity)

                        if (networkInfo?.isConnected == true) {
                            // Below API 23 the check uses the active network's legacy type; from
                            // 23 on it uses NetworkCapabilities.
                            if (Build.VERSION.SDK_INT < 23) {
                                val activeNetwork = activeNetworkInfo(activity)
                                // 16 is the proxy network type
                                val viaVpnOrProxy = activeNetwork != null && activeNetwork.isAvailable &&
                                    (activeNetwork.type == 16 || activeNetwork.type == ConnectivityManager.TYPE_VPN)
                                if (viaVpnOrProxy) string(R.string.please_try_turning_off_any_vpns_or_proxies) else string(R.string.please_confirm_your_wifi_is_working_etc)
                            } else {
                                val caps = activeNetworkCapabilities(activity)
                                // Only a validated network lacking NOT_VPN, meaning it runs over a
                                // VPN, gets the VPN or proxy advice; every other case asks the
                                // user to check the Wi-Fi.
                                if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
                                    string(R.string.please_confirm_your_wifi_is_working_etc)
                                else
                                    string(R.string.please_try_turning_off_any_vpns_or_proxies)
                            }
                        } else {
                            string(R.string.please_confirm_your_wifi_is_working_etc)
                        }
                    }

                    // Order: the do-not-close text, the connection advice (an empty middle line
                    // when there is none), then the prompt to return and tap save.
                    msg = "$priorMsg\n$connectionMsg\n${string(R.string.finally_return_here_and_tap_save_to_prevent_losing_all_your_work)}"
                }

                val dialog = activity.alert(msg, title, SavingIssueAlertBuilder(savedLocally, serverProblemLikely, slowConnectionLikely, networkStatus, activity, error))
                    .showWithKeys(editor.button.save.key, editor.button.exit.key, editor.button.help.key)

                // A shown dialog becomes activeDialog, cannot be dismissed by touching outside or
                // by back, and clears activeDialog once dismissed.
                if (dialog != null) {
                    activity.activeDialog = dialog
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                    dialog.setOnDismissListener { activity.activeDialog = null }
                }

                // A backgrounded activity also sends the same title and message to the save
                // service, with the stored-locally flag.
                if (!activity.inForeground) {
                    activity.notifySaveService(title, msg, storedLocally = savedLocally)
                }
            } else {
                activity.offerSupport(
                    "saving_issue",
                    title = string(R.string.terrible_failure),
                    actionBlock = SavingFailureRetry(activity),
                    exitBlock = SavingFailureExit(activity, error)
                )
            }
        }
    }
}
