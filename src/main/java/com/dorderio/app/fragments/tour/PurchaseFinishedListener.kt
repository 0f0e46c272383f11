/*
 * Handles the Google billing purchase result for one product, taking the first matching case:
 * success with a purchase, response 7 (already owned), or anything else as failure.
 */
package com.dorderio.app.fragments.tour

import com.android.vending.IabHelper
import com.android.vending.IabResult
import com.android.vending.Purchase
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.Logger
import com.dorderio.core.util.Toaster

internal class PurchaseFinishedListener(
    private val payment: PremiumPayment,
    private val product: String
) : IabHelper.OnIabPurchaseFinishedListener {

    override fun onIabPurchaseFinished(iabResult: IabResult, e: Purchase?) {
        when {
            // Success alone is not enough: a success result with a null purchase falls to the
            // failure branch, unless its response is 7.
            iabResult.isSuccess && e != null -> {
                Logger.i("Premium IAB purchase successful")
                Analytics.purchase(true, product, payment.reason)

                // justPurchased = true marks this as a fresh purchase; the other validation
                // parameters keep their defaults.
                payment.validateIabReceiptOnServer(e, justPurchased = true)
            }
            // 7 is the billing response code for an item that is already owned
            iabResult.response == 7 -> {
                Logger.i("Premium IAB purchase already owned")

                // Without a purchase object nothing is validated; the payment is instead marked as
                // having no existing purchases.
                if (e != null)
                    payment.validateIabReceiptOnServer(e)
                else
                    payment.setNoExistingPurchases()
            }
            else -> {
                // Every other result, success with null included, logs, records a failed purchase
                // in analytics, shows the cancelled toast and dismisses progress.
                Logger.i("Premium IAB purchase failed")
                Analytics.purchase(false, product, payment.reason)

                Toaster.toast(payment, R.string.payment_cancelled)

                payment.dismissProgress()
            }
        }
    }
}
