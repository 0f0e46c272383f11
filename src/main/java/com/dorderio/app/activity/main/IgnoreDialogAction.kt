/*
 * Dialog button handler that ignores its dialog and performs no action.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object IgnoreDialogAction : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) { }
}
