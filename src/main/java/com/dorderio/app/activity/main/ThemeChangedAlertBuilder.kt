/*
 * Sets up an alert with a save-and-reopen positive button, handled by ReopenOnSaveAction, and an
 * ignore negative button whose handler does nothing.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder

class ThemeChangedAlertBuilder(
    private val activity: DesignEditorActivity
) : (AlertBuilder) -> Unit {
    override fun invoke(alertBuilder: AlertBuilder){
        alertBuilder.positiveButton(
            R.string.save_and_reopen,
            ReopenOnSaveAction(activity)
        )

        alertBuilder.negativeButton(
            R.string.ignore,
            IgnoreDialogAction
        )
    }
}
