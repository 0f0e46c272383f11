package com.dorderio.app.utilities.editor

import android.content.Context
import android.util.Log
import android.webkit.WebView
import com.dorderio.app.ApiUrls
import com.dorderio.core.util.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The web view the design editor shows its pages in, made ahead of time so the editor opens fast. */
object EditorWebViewer {
    /** The web view made by [preload], until the editor takes it. */
    var preloaded: WebView? = null
        private set

    /** Makes the editor's web view and loads the editor's page in it, once; runs on the main thread. */
    suspend fun preload(context: Context) = withContext(Dispatchers.Main) {
        if (preloaded != null) return@withContext
        try {
            preloaded = WebView(context.applicationContext).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                loadUrl(ApiUrls.baseUrl + "editor")
            }
        } catch (e: Throwable) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            L.log(Log.WARN, e)
        }
    }

    /** Hands the preloaded web view over to the editor; null when none is ready. */
    fun take(): WebView? = preloaded.also { preloaded = null }
}
