/*
 * Runs the supplied action when the dialog button is pressed.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class AskIfOkToFinishYesHandler(val action: () -> Unit) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        action()
    }
}
