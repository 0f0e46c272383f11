package com.dorderio.app.fragments.tour

import android.content.DialogInterface

internal class ContactClickListener(
    private val outer: PayWithGoogleDialog
) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        // Sends the feedback form with the last setup response code as text, so 3 becomes "3".
        outer.payment.showIabFailedFeedbackForm(outer.payment.resultCode.toString())
    }
}
