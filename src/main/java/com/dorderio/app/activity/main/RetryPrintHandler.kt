/*
 * Retries the print flow by requesting CHECK_PROOF through doWithCleanProject with false.
 */
package com.dorderio.app.activity.main

class RetryPrintHandler(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.doWithCleanProject(DesignEditorActivity.ActionOnSave.CHECK_PROOF, false)
    }
}
