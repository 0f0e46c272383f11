/*
 * Sends a redo history command to the editor web view and dismisses popups, unless the activity is
 * restoring.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.app.utilities.Logger

class RedoAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        redo()
    }

    fun redo() {
        // Skipped during a restore, so nothing is logged or sent.
        if (activity.isRestoring) return

        Logger.event("Editor: Redo")
        sendCommand(activity.findViewById<WebView>(com.solrelix.dorderio.R.id.webView), "history", "redo")
        activity.dismissPopups()
    }
}
