/*
 * Makes a ProgressDialog non-cancelable, so the back key cannot dismiss it.
 */
package com.dorderio.app.fragments.tour

import android.app.ProgressDialog

internal object ProgressDialogSetup : (ProgressDialog) -> Unit {

    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(false)
    }
}
