/*
 * Gives the do-not-show-again dialog only an OK button, handled by OkDialogAction.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.AlertBuilder as DialogBuilder
import android.view.View

internal class DoNotShowAgainDialogBuilder : (DialogBuilder, View) -> Unit {
    override fun invoke(showDoNotShowAgainDialog: DialogBuilder, view: View) {
        showDoNotShowAgainDialog.positiveButton(android.R.string.ok, OkDialogAction)
    }
}
