package com.dorderio.core.base

import android.content.Context
import androidx.webkit.WebViewCompat
import com.google.gson.Gson
import kotlin.concurrent.thread

/** The major version of the system's WebView (Chrome) engine; 0 until [setup] has read it or when it is unknown. */
@Volatile
var chromeVersion: Int = 0
    private set

/**
 * Sets the core lib up for the program: its context and its Gson; then reads the WebView's version
 * off the main thread and runs [onWebViewVersion] once it is known.
 */
fun setup(context: Context, programGson: Gson, onWebViewVersion: () -> Unit) {
    appContext = context.applicationContext ?: context
    gson = programGson
    thread(name = "webview-version") {
        chromeVersion = WebViewCompat.getCurrentWebViewPackage(appContext)?.versionName
            ?.substringBefore('.')?.toIntOrNull() ?: 0
        onWebViewVersion()
    }
}
