package com.dorderio.app.utilities.editor

import android.webkit.WebViewClient

/** The base of the editors' web view clients: the page's requests go through as a plain client lets them. */
open class EditorWebViewClient : WebViewClient()
