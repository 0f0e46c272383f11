/*
 * Refetches the current page with overrideWaitForPrint set; EditorPageChangedListener schedules it
 * through runDelayed.
 */
package com.dorderio.app.activity.main

internal class EditorFetchPageAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.fetchCurrentPage(overrideWaitForPrint = true)
    }
}
