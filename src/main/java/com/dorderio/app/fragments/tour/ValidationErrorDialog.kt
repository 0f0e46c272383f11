/*
 * Configures the validation error alert: Retry runs a no-op handler, and the contact button,
 * labelled with the configured email, sends payment_issue feedback and finishes the activity.
 */
package com.dorderio.app.fragments.tour

import com.android.vending.Purchase
import com.dorderio.app.utilities.AppConfig
import com.dorderio.core.base.getString
import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder

internal class ValidationErrorDialog(
    val payment: PremiumPayment,
    val purchase: Purchase
) : (AlertBuilder) -> Unit {

    override fun invoke(builder: AlertBuilder) {
        with(builder) {
            positiveButton(R.string.retry, RetryDismissClick)
            negativeButton(getString(R.string.contact_s, AppConfig.contactEmail()), ContactSupportClick(this@ValidationErrorDialog))
        }
    }
}
