/*
 * Callback that sets currentPageId to the value pageIds.peek() returns, shows the toolbar and
 * navigation, reloads the web view with false, then calls updateAfterPageLoad.
 */
package com.dorderio.app.activity.main

class ShouldInterceptRequestUpdate(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.currentPageId = activity.pageIds.peek()

        activity.setToolbarVisible(true)
        activity.setNavigationVisible(true)
        activity.reloadWebView(false)
        activity.updateAfterPageLoad()
    }
}
