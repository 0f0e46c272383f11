/*
 * Configures a purchase-conflict alert: OK only runs a no-op handler, while the second button
 * opens a feedback form for the same purchase.
 */
package com.dorderio.app.fragments.tour

import com.android.vending.Purchase
import com.dorderio.app.utilities.AppConfig
import com.dorderio.core.base.getString
import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder

internal class ConflictDialog(
    private val payment: PremiumPayment,
    private val purchase: Purchase
) : (AlertBuilder) -> Unit {

    override fun invoke(builder: AlertBuilder) {
        with(builder) {
            positiveButton(android.R.string.ok, ConflictOkClickListener)
            // The button label formats the configured contact email into the contact_s string.
            negativeButton(getString(R.string.contact_s, AppConfig.contactEmail()), ConflictContactClickListener(payment, purchase))
        }
    }
}
