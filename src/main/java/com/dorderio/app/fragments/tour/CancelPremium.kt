/*
 * Shows one of two texts, depending on where the subscription was bought. It then either hands the
 * user to the store, or posts a cancellation to the back-end and refreshes the account when that
 * succeeds.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.refreshAccount
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.openUrl
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import org.json.JSONObject

/**
 * Cancels the user's premium subscription. One bought in the store ("argFromInApp") is cancelled
 * there: the store's subscriptions page opens. Any other is cancelled by the back-end
 * ("payments/cancel"); premium stays until the end of the period paid for.
 */
class CancelPremium : ScreenFragment() {

    override val screen = Screen.CANCEL_PREMIUM
    override val layoutId = R.layout.fragment_cancel_premium

    /**
     * False when there are no arguments or the flag is absent.
     */
    private val fromInApp: Boolean get() = arguments?.getBoolean("argFromInApp") == true

    override fun onCreateView(savedInstanceState: Bundle?) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.tvText).setText(
            if (fromInApp) R.string.cancel_premium_in_store_text else R.string.cancel_premium_text
        )
        view.findViewById<View>(R.id.bKeepPremium).setOnClickListener { close() }
        view.findViewById<View>(R.id.bCancelPremium).setOnClickListener { cancelPremium(it) }
    }

    private fun cancelPremium(button: View) {
        val activity = activity ?: return
        if (fromInApp) {
            // The store page is limited to this app's own package.
            activity.openUrl("https://play.google.com/store/account/subscriptions?package=${activity.packageName}")
            close()
            return
        }
        // Disabled so that a second tap cannot post a second cancellation while the request runs;
        // it is enabled again only on failure.
        button.isEnabled = false
        val body = JSONObject().put("reason", "Cancel premium").toRequestBody()
        // The result comes later; when the view is gone by then, it is ignored.
        FirestarterK(lifecycleScope, "payments/cancel", body, methodType = MethodType.POST) { result ->
            if (view == null) return@FirestarterK
            if (result.isSuccess) {
                toast(R.string.premium_cancelled)
                // The activity's scope is used, so the refresh can go on after this screen closes.
                refreshAccount(activity.lifecycleScope)
                close()
            } else {
                button.isEnabled = true
                toast(R.string.something_went_wrong)
            }
        }
    }
}
