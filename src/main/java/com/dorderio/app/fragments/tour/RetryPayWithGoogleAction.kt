/*
 * Starts Google payment for the product held by the retry chain's PayWithGoogleDialog.
 */
package com.dorderio.app.fragments.tour

internal class RetryPayWithGoogleAction(
    private val action: RetryAction
) : () -> Unit {

    override fun invoke() {
        action.outer.outer.payment.payWithGoogle(action.outer.outer.product)
    }
}
