/*
 * Starts an upgrade with the chosen method, first checking existing purchases when billing setup
 * is done and noExistingPurchases is not set, otherwise proceeding directly.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.fragments.tour.PremiumPayment.PaymentMethod

internal class UpgradeAction(
    val payment: PremiumPayment,
    private val paymentMethod: PaymentMethod,
    private val product: String
) : () -> Unit {

    override fun invoke() {
        val proceed = ProceedAction(this, paymentMethod, product)

        if (payment.iab.isSetupDone && !payment.noExistingPurchases)
            payment.checkExistingPurchases(ProceedAfterCheckAction(proceed))
        else
            proceed.proceed()
    }
}
