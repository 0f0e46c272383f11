/*
 * Forwards the editor's page-saved event to onPageSaved(true); the JSON, array and error arguments
 * are not used.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class EditorPageSavedListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jsonArray: JSONArray?, editorError: String?) {
        activity.onPageSaved(true)
    }
}
