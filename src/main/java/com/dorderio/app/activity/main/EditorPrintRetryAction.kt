/*
 * Retries a failed print by calling doWithCleanProject with ActionOnSave.PRINT and false.
 */
package com.dorderio.app.activity.main

internal class EditorPrintRetryAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.doWithCleanProject(DesignEditorActivity.ActionOnSave.PRINT, false)
    }
}
