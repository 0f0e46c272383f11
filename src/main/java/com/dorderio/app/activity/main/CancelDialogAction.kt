/*
 * Dialog-button callback that ignores the dialog and does nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object CancelDialogAction : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) = Unit
}
