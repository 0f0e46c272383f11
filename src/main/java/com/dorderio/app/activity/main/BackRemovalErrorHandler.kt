/*
 * Passes each thrown error to EditorActivity.handleError, along with the owning design editor.
 */
package com.dorderio.app.activity.main

class BackRemovalErrorHandler(
    private val activity: DesignEditorActivity
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        EditorActivity.handleError(6, activity, null, t)
    }
}
