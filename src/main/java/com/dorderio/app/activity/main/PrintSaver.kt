/*
 * When invoked, asks the activity to save a clean project with the PRINT follow-up action.
 */
package com.dorderio.app.activity.main

class PrintSaver(
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        activity.doWithCleanProject(
            DesignEditorActivity.ActionOnSave.PRINT,
            false
        )
    }
}
