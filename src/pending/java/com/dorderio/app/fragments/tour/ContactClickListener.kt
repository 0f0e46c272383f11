package com.dorderio.app.fragments.tour

import android.content.DialogInterface

internal class ContactClickListener(
    private val outer: PayWithGoogleDialog
) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        // Passes the last setup response code as text, so 3 becomes "3".
        outer.payment.replacePrice(outer.payment.resultCode.toString())
    }
}
