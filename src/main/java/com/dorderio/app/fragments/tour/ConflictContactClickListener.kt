/*
 * Dialog click callback that opens the feedback form for the given purchase, tagged with the
 * reason "subscription_conflict".
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import com.android.vending.Purchase

internal class ConflictContactClickListener(
    private val payment: PremiumPayment,
    private val purchase: Purchase
) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        payment.showFeedbackForm(purchase, "subscription_conflict")
    }
}
