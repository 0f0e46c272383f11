/*
 * Adds the yes and no buttons to the template change alert. They are handled by
 * TemplateChangeConfirmAction and TemplateChangeCancelAction.
 */
package com.solrelix.inkive.activity.main

import android.content.DialogInterface
import com.solrelix.dorderio.R
import org.jetbrains.anko.AlertBuilder

class TemplateChangeDialogAction(val outer: TemplateChangeAction) : (AlertBuilder<DialogInterface>) -> Unit  {
    override fun invoke(p1: AlertBuilder<DialogInterface>) {
        p1.positiveButton(R.string.yes, TemplateChangeConfirmAction(this))
        p1.negativeButton(R.string.no, TemplateChangeCancelAction)
    }
}
