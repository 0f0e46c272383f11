/*
 * Runs the existing-purchase check with the setup listener's onSuccess callback.
 */
package com.dorderio.app.fragments.tour

internal class SetupExistingPurchasesCheck(
    private val listener: SetupFinishedListener
) : () -> Unit {

    override fun invoke() {
        listener.payment.checkExistingPurchases(listener.onSuccess)
    }
}
