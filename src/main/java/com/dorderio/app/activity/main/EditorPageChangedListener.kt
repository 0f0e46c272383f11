/*
 * Handles the editor's page-changed event: a pending onPageChangedJs script runs once, then the
 * page is either saved and refetched or simply refetched.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.runDelayed

import org.json.JSONArray
import org.json.JSONObject

internal class EditorPageChangedListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jsonArray: JSONArray?, editorError: String?) {
        // The script runs only while editing, and only after onEditorLoadedJs has been cleared.
        if (activity.editing && activity.onPageChangedJs != null && activity.onEditorLoadedJs == null) {
            activity.editorWebView()?.runJs(activity.onPageChangedJs!!)
            // Clearing both the intent extra and the field keeps the script from running a second
            // time.
            activity.intent.removeExtra("argOnPageChangedJsStringToRun")
            activity.onPageChangedJs = null
            activity.isDeferredEvent = true
            // When actions are deferred, the code skips the save and falls through to the direct
            // fetch below.
            if (!activity.deferActions) {
                activity.applyingVersion = true
                activity.save("on page.moveTo", true)
                runDelayed(0L, EditorFetchPageAction(activity))
                return
            }
        }

        activity.fetchCurrentPage(overrideWaitForPrint = true)
    }
}
