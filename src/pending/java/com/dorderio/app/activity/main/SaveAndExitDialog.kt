package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.confirmExit
import org.jetbrains.anko.AlertBuilder

class SaveAndExitDialog(
    private val activity: DesignEditorActivity
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        // confirmExit runs before finish; No only dismisses, leaving the editor open.
        alert.positiveButton(R.string.yes) { activity.confirmExit(); activity.finish() }
        alert.negativeButton(R.string.no) { }
    }
}
