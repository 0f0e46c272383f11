/*
 * Reacts to an editor page change. When the WebView is ready and a JS string is pending, it runs
 * that string and then drops both its intent extra and the pending state, so it runs only once.
 * While restoring, it then marks a dialog as shown; otherwise it marks the template as loaded and
 * refreshes the toolbar. The UI is refreshed in every case.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.solrelix.dorderio.R
import org.json.JSONArray
import org.json.JSONObject

/** Represents the event of a page changing in editor. */
internal class PageChangedAction(private val activity: DesignEditorActivity) : ((JSONObject?, JSONArray?, Any?) -> Unit) {

    override fun invoke(json: JSONObject?, array: JSONArray?, extra: Any?) {
        activity.run {
            if (isWebViewReady) {
                if (pendingOnPageChangedJs != null) {
                    findViewById<WebView>(R.id.webView).evaluateJs(pendingOnPageChangedJs!!)
                    intent.removeExtra("argOnPageChangedJsStringToRun")
                    clearPendingJs()

                    if (isRestoring)
                        dialogShown = true
                    else {
                        setTemplateLoaded = true
                        refreshToolbar()
                    }
                }
            }
            refreshUi()
        }
    }
}
