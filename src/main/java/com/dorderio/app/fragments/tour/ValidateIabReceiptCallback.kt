/*
 * Handles the server's answer to a receipt check for a Google Play premium purchase, and is passed
 * wherever a function taking an ApiResult is expected. invoke copies the status and JSON onto the
 * PremiumPayment and clears its existing-purchase state. A status below 300 with a result clears
 * the pending purchase and refreshes the account state, unless the order was cancelled. Any other
 * answer picks one reaction by status: tracking an account hold, a conflict dialog, marking the
 * order invalid, or a generic error dialog. Held, foreign and invalid order ids are stored in
 * preferences here.
 */
package com.dorderio.app.fragments.tour

import com.android.vending.Purchase
import com.solrelix.dorderio.R
import com.dorderio.app.network.ApiResult
import com.dorderio.app.utilities.Logger
import com.dorderio.app.utilities.PaymentState
import com.dorderio.app.utilities.handleRemoteOfflineError
import com.dorderio.app.utilities.refreshAccountState
import com.dorderio.app.utilities.userPrefsName
import com.dorderio.core.base.formatString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.put
import com.dorderio.core.base.string
import com.dorderio.core.base.stringSet
import com.dorderio.core.util.AlertUtils
import com.dorderio.core.util.LogUtils
import org.json.JSONObject

/**
 * cancelled skips the account refresh on success and the error log on failure; justPurchased
 * decides whether a 409 records a foreign order id and whether a 400 marks the order invalid.
 */
internal class ValidateIabReceiptCallback(
        private val payment: PremiumPayment,
        private val cancelled: Boolean,
        private val purchase: Purchase,
        private val justPurchased: Boolean
) : (ApiResult<JSONObject>) -> Unit {

    override fun invoke(response: ApiResult<JSONObject>) {
        with(payment) {
            errorCode = response.status
            json = response.result
            setNoExistingPurchases()

            // Success needs both a status under 300 and a non-null result, so a 200 with no body
            // takes the failure branch.
            if (errorCode < 300 && response.result != null) {
                LogUtils.debug("Premium IAB purchase validation successful${if (cancelled) ", but order was cancelled" else ""}")
                pendingPurchase = null

                if (!cancelled)
                    refreshAccountState(activity) { restartAfterAccountState() }
                else
                    dismissProgress()
            } else {
                if (errorCode == 402)
                    LogUtils.warn("Premium IAB purchase expired")

                // On failure the purchase is kept as pending unless the order was cancelled, but a
                // 409 keeps it even then; otherwise the previous pendingPurchase stays.
                if (!cancelled || errorCode == 409)
                    pendingPurchase = this@ValidateIabReceiptCallback.purchase

                // Status 599 is treated as offline below, so it is not logged as an error.
                if (!cancelled && errorCode != 599)
                    LogUtils.error(Exception("processGooglePayment failed for ${purchase.orderId}, status: $errorCode"))

                // An account hold is a 402 for a pending, auto-renewing purchase; its order id is
                // saved to user prefs once, so later checks of the same order only log.
                if (errorCode == 402 && PaymentState.PENDING.matches(purchase) && purchase.isAutoRenewing) {
                    if (accountHoldOrderIds.contains(purchase.orderId)) {
                        LogUtils.debug("Account hold still present")
                    } else {
                        Logger.log("Account hold detected")
                        accountHoldOrderIds += purchase.orderId
                        prefs(userPrefsName()).put("prefsKeyAccountHoldOrderIds", accountHoldOrderIds)
                    }
                    premiumDialog
                } else if (!screenVisible) {
                    LogUtils.debug("Premium IAB purchase failed and screen is not yet visible")
                    refreshAccountState(activity)
                } else if (errorCode == 409) {
                    LogUtils.debug("Premium IAB purchase conflict")
                    showConflictDialog(purchase)

                    if (justPurchased) {
                        val preferences = prefs(userPrefsName())
                        preferences.put("prefsKeyForeignOrderIds", preferences.stringSet("prefsKeyForeignOrderIds") + purchase.orderId)
                    }
                } else if (!justPurchased && errorCode == 400) {
                    LogUtils.debug("Premium IAB old purchase bad request, permanently disabling purchase device wide")
                    if (ownedSkus != null)
                        ownedSkus = ownedSkus!! - purchase.sku
                    prefs(null).put("prefsKeyInvalidOrderIds", prefs(null).stringSet("prefsKeyInvalidOrderIds") + purchase.orderId)
                    pendingPurchase = null
                } else if (activity.handleRemoteOfflineError(errorCode == 599) { onSupportDismissed() }) {
                    // status 599 is handled as being offline
                    AlertUtils.show(AlertUtils.create(
                            payment,
                            formatString(R.string.something_went_wrong_please_contact_s, string(R.string.premium_at_app_com)),
                            null
                    ) { ValidationErrorDialog(payment, purchase)(this) })?.setOnDismissListener { onSupportDismissed() }
                }

                // Every failure branch ends here, while the success path dismisses progress itself
                // only for cancelled orders.
                dismissProgress()
            }
        }
    }
}
