/*
 * Sends each console message from the editor WebView, with its line number and source, to the
 * debug log; returning true marks it handled.
 */
package com.dorderio.app.activity.main

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class EditorWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        com.dorderio.core.util.Logger.d("Editor WebView: ${consoleMessage.message()} -- ${consoleMessage.lineNumber()} : ${consoleMessage.sourceId()}")
        return true
    }
}
