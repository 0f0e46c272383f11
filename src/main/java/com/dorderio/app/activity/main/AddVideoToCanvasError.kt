/*
 * Error callback for adding a video: passes the throwable to EditorActivity.logError with the
 * stored activity.
 */
package com.dorderio.app.activity.main

class AddVideoToCanvasError(private val activity: DesignEditorActivity) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        EditorActivity.logError(6, activity, null, it)
    }
}
