/*
 * Dialog button handler that calls doWithCleanProject with the REOPEN action and false.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

class ReopenOnSaveAction(
    private val activity: DesignEditorActivity
) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        activity.doWithCleanProject(DesignEditorActivity.ActionOnSave.REOPEN, false)
    }
}
