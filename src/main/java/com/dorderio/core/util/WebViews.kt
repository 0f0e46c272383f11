package com.dorderio.core.util

import android.webkit.WebView

/**
 * Readies [webView] to show a local page or picture (a file in the app's folders) fitted to its
 * size, without scroll bars, over [backgroundColor] (0 for transparent).
 */
fun setupWebView(webView: WebView, backgroundColor: Int) {
    webView.settings.apply {
        allowFileAccess = true
        loadWithOverviewMode = true
        useWideViewPort = true
        builtInZoomControls = false
    }
    webView.isVerticalScrollBarEnabled = false
    webView.isHorizontalScrollBarEnabled = false
    webView.setBackgroundColor(backgroundColor)
}
