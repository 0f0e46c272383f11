package com.dorderio.app.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorderio.core.fragment.ScreenFragment
import com.solrelix.dorderio.R

/** A screen that shows a web page in a WebView: the page at [url], by default the "argUrl" argument. */
abstract class WebScreen : ScreenFragment() {

    override fun layoutId() = R.layout.fragment_web

    open val url: String? get() = arguments?.getString("argUrl")

    /** The address that ends the page's flow: reaching it hands it back to the caller as the result. */
    open val redirectUrl: String? get() = arguments?.getString("argRedirectUrl")

    val webView: WebView? get() = view?.findViewById(R.id.wv)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(savedInstanceState: Bundle?) {
        val webView = webView ?: return
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                onRedirect(request.url.toString())

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                this@WebScreen.view?.findViewById<View>(R.id.pbWeb)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                this@WebScreen.view?.findViewById<View>(R.id.pbWeb)?.visibility = View.GONE
            }
        }
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null)
            url?.let { webView.loadUrl(it) }
    }

    /** True when [url] is the end of the flow: the caller gets it as "argUrl" and the screen closes. */
    open fun onRedirect(url: String): Boolean {
        val redirect = redirectUrl?.takeIf { it.isNotEmpty() } ?: return false
        if (!url.startsWith(redirect)) return false
        finishWithResult(Intent().putExtra("argUrl", url))
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    /** Back goes back in the page's history first. */
    override fun onBackPressed(): Boolean = webView?.takeIf { it.canGoBack() }?.goBack() != null

    override fun scrollableView(): View? = webView
}
