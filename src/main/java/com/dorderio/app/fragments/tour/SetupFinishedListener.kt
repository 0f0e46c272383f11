/*
 * Handles billing setup completion: stores the response code, then disposes the helper, shows
 * account state on failure, or checks existing purchases.
 */
package com.dorderio.app.fragments.tour

import com.android.vending.IabHelper
import com.android.vending.IabResult
import com.dorderio.app.utilities.AccountState
import com.dorderio.core.util.Logger
import com.dorderio.core.util.isAlive

internal class SetupFinishedListener(
    val payment: PremiumPayment,
    val onSuccess: () -> Unit
) : IabHelper.OnIabSetupFinishedListener {

    override fun onIabSetupFinished(result: IabResult) {
        // Stored before any branch, so ContactClickListener can report it even after a failed
        // setup.
        payment.resultCode = result.response

        // When the payment is no longer alive the helper is disposed; dispose errors are only
        // logged.
        if (!isAlive(payment)) {
            Logger.i("Premium IAB setup interrupted due to activity finished")

            try {
                payment.iab.dispose()
            } catch (e: Throwable) {
                Logger.error(6, e)
            }
        } else if (!result.isSuccess) {
            Logger.w("Premium IAB setup failed: ${payment.resultCode} - $result")
            payment.activity?.let { AccountState.show(it) }
        } else {
            payment.ifNotPremium(SetupExistingPurchasesCheck(this))
        }
    }
}
