/*
 * Logs the given error. When removed is true, it first hides the remove progress and refreshes the
 * bar actions.
 */
package com.dorderio.app.activity.main

internal class PhotoFailedCallback(private val removed: Boolean, private val t: Throwable) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        with(activity) {
            if (removed) {
                setRemoveProgressVisible(false)
                updateBarActions()
            }

            logError(t)
        }
    }
}
