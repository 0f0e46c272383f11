/*
 * Sends any error from creating a library text element to the activity's log.
 */
package com.dorderio.app.activity.main

internal class AddLibraryTextErrorCallback(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.logError(it)
    }
}
