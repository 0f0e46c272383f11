/*
 * Passes a page failure to EditorActivity.handleError along with the design editor activity.
 */
package com.dorderio.app.activity.main

@Suppress("unused")
class CurrentPageError(
    private val activity: DesignEditorActivity
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        EditorActivity.handleError(6, activity, null, e)
    }
}
