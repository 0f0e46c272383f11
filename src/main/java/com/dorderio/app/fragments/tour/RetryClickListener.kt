/*
 * Retry button handler: sets up billing again and passes RetryAction to continue the purchase.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface

internal class RetryClickListener(
    val outer: PayWithGoogleDialog
) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        outer.payment.setupIab(RetryAction(this))
    }
}
