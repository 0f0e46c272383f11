/*
 * Configures a payment-failure alert with Retry, which reruns billing setup and then, through
 * ifNotPremium, the Google purchase of product, and a contact button that sends the stored setup
 * result code as feedback.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.utilities.AppConfig
import com.dorderio.core.base.getString
import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder

internal class PayWithGoogleDialog(
    val payment: PremiumPayment,
    val product: String
) : (AlertBuilder) -> Unit {

    override fun invoke(builder: AlertBuilder) {
        with(builder) {
            positiveButton(R.string.retry, RetryClickListener(this@PayWithGoogleDialog))
            negativeButton(getString(R.string.contact_s, AppConfig.contactEmail()), ContactClickListener(this@PayWithGoogleDialog))
        }
    }
}
