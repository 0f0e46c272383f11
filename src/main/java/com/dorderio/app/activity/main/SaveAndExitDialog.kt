/*
 * Sets up a yes/no alert. Yes confirms the exit and then finishes the activity, while no runs no
 * action.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder

class SaveAndExitDialog(
    private val activity: DesignEditorActivity
) : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        alert.positiveButton(R.string.yes) { activity.confirmExit(); activity.finish() }
        alert.negativeButton(R.string.no) { }
    }
}
