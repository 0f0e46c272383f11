/*
 * Reports the given error on the editor. When removed is true, it first resets the upload state
 * and refreshes the bar actions.
 */
package com.dorderio.app.activity.main

class PhotoFailureHandler(private val removed: Boolean, private val t: Throwable) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        if (removed) {
            activity.resetUploadState(false)
            activity.updateBarActions()
        }

        activity.reportError(t)
    }
}
