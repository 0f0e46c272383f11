/*
 * Sends an undo history command to the editor WebView and then dismisses any open popups. takeIf
 * makes the action do nothing while the activity is restoring.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Logger

/** Represents a click on 'Undo' button of the editor toolbar. */
internal class UndoAction(private val activity: DesignEditorActivity) : (() -> Unit) {

    override fun invoke() {
        activity.takeIf { !it.isRestoring }?.run {
            Logger.event("Editor: Undo")
            val webView = findViewById<WebView>(R.id.webView)
            webView.sendEditorCommand("history", "undo")
            dismissPopups()
        }
    }
}
