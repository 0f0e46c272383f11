/*
 * Forwards the editor's page-not-saved event to onPageSaved(false); the JSON, array and error
 * arguments are not used.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class EditorPageNotSavedListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jsonArray: JSONArray?, editorError: String?) {
        activity.onPageSaved(false)
    }
}
