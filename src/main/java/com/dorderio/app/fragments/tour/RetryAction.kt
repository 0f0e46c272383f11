/*
 * Queues the Google purchase retry behind the payment's ifNotPremium check.
 */
package com.dorderio.app.fragments.tour

internal class RetryAction(
    val outer: RetryClickListener
) : () -> Unit {

    override fun invoke() {
        outer.outer.payment.ifNotPremium(RetryPayWithGoogleAction(this))
    }
}
