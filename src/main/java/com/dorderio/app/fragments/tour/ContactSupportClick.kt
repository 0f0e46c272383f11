/*
 * Contact-support handler for the validation error dialog: logs, opens a payment_issue feedback
 * form for that purchase, then finishes the activity if one is attached.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import com.dorderio.core.util.Logger

internal class ContactSupportClick(
    private val outer: ValidationErrorDialog
) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        Logger.i("Premium IAB purchase cancelled, sending feedback")
        outer.payment.showFeedbackForm(outer.purchase, "payment_issue")
        outer.payment.activity?.finish()
    }
}
