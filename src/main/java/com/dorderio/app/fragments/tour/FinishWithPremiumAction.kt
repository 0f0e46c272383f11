/*
 * Finishes the payment flow, reporting premium only if no orders are cancelled or held.
 */
package com.dorderio.app.fragments.tour

internal class FinishWithPremiumAction(
    private val outer: ValidatePurchaseAction
) : () -> Unit {

    override fun invoke() {
        outer.payment.finishWithPremiumResult(!outer.payment.hasCancelledOrHeldOrders)
    }
}
