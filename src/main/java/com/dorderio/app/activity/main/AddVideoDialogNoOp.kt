/*
 * Dialog button handler whose invoke takes the dialog and does nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object AddVideoDialogNoOp: (DialogInterface) -> Unit {
    override fun
            invoke(p1: DialogInterface) {
    }
}
