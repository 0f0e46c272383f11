/*
 * Clears the current selection, then asks the editor web view to select the element with the
 * stored id; the callback arguments are ignored.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class PlaceVectorOrImageSelectCallback(private val ac: DesignEditorActivity, private val id: String) : (JSONObject, JSONArray, String) -> Unit {
    override fun invoke(jsonObject: JSONObject, jsonArray: JSONArray, value: String) {
        ac.onDeselectAll()

        ac.editorWebView()?.callMethod("select", id)
    }
}
