/*
 * Marks the editor as not ready and asks the web view's element bridge to select the element with
 * the given id.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView

import com.solrelix.dorderio.R

class SelectElementListener(private val activity: DesignEditorActivity) : Function1<String, Unit> {
    override fun invoke(elementId: String) {
        activity.isEditorReady = false
        EditorElementBridge.execute(activity.findViewById<WebView>(R.id.webView), "select", elementId)
    }
}
