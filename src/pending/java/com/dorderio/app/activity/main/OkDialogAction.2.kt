package com.dorderio.app.activity.main

import android.content.DialogInterface

/**
 * No-op handler for the OK button.
 */
internal object OkDialogAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
