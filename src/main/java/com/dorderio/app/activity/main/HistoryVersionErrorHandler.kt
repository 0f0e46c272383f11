/*
 * Passes any error from a history version request to the activity's editor error handling.
 */
package com.dorderio.app.activity.main

class HistoryVersionErrorHandler(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        activity.handleEditorError(e = e)
    }
}
