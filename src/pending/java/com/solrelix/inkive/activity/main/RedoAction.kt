/*
 * Sends a redo request to the editor web view, then clears the activity's selection. The web view
 * is looked up by id on each call.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds

internal class RedoAction(private val activity: EdgelessEditorActivity) : () -> Unit {

    private fun redoShow() {
        WebViewUtils.callAction(activity.findViewById(ViewIds.webView), "history", "redo")
        activity.clearSelection()
    }

    override fun invoke() = redoShow()
}
