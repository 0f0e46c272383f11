/*
 * Starts the chosen payment method for a product; ProceedAfterCheckAction also calls proceed after
 * the existing-purchase check.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.fragments.tour.PremiumPayment.PaymentMethod
import com.dorderio.core.util.Logger

internal class ProceedAction(
    private val outer: UpgradeAction,
    private val paymentMethod: PaymentMethod,
    private val product: String
) : () -> Unit {

    override fun invoke() {
        proceed()
    }

    fun proceed() {
        // Only non-Google methods clear the progress flag and hide progress here; GOOGLE leaves
        // both in place.
        if (paymentMethod != PaymentMethod.GOOGLE) {
            Logger.i("Premium dismissProgress")
            outer.payment.clearProgressFlag()
            outer.payment.hideProgress()
        }

        // Any method other than GOOGLE or CARD does nothing further.
        when (paymentMethod) {
            PaymentMethod.GOOGLE -> outer.payment.payWithGoogle(product)
            PaymentMethod.CARD -> outer.payment.showCardPayment(product)
            else -> {}
        }
    }
}
