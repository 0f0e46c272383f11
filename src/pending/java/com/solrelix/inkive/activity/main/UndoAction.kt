/*
 * Sends an undo request to the editor web view, then clears the activity's selection. The web view
 * is looked up by id on each call.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds

internal class UndoAction(private val activity: EdgelessEditorActivity) : () -> Unit {

    private fun undoShow() {
        WebViewUtils.callAction(activity.findViewById(ViewIds.webView), "history", "undo")
        activity.clearSelection()
    }

    override fun invoke() = undoShow()
}
