/*
 * Dialog button handler whose invoke accepts a dialog and does nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object VideoEditDialogNoOp: (DialogInterface) -> Unit {
    override fun
            invoke(p1: DialogInterface) {
    }
}
