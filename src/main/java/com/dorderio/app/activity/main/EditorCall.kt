/*
 * Wraps one editor action and its optional parameter so it can be sent, or sent again, to the web
 * view.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView

class EditorCall(
    val activity: DesignEditorActivity,
    val param: String?,
    val action: String
) : () -> Unit {
    override fun invoke() {
        sendEditorCall()
    }

    /**
     * This is public so that EditorCallErrorHandler can resend the same call. A null param sends a
     * bare action.
     */
    fun sendEditorCall() {
        if (param != null) sendCommand(activity.findViewById<WebView>(com.solrelix.dorderio.R.id.webView), action, param)
        else sendAction(activity.findViewById<WebView>(com.solrelix.dorderio.R.id.webView), action)
    }
}
