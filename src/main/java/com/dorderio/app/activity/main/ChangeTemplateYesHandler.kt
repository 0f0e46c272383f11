/*
 * Dialog button handler that opens the activity's template picker and then logs that the template
 * reset was confirmed.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import com.dorderio.app.utilities.Logger

internal class ChangeTemplateYesHandler(private val activity: DesignEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.openTemplatePicker()
        Logger.log("Editor: Change template reset msg confirmed")
    }
}
