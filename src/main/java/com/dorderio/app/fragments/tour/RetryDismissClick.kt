/*
 * No-op handler used for the validation error dialog's retry button.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface

internal object RetryDismissClick : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
    }
}
