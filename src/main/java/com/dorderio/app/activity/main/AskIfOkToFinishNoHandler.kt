package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object AskIfOkToFinishNoHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Nothing to do when the user declines
    }
}
