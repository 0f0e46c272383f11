/*
 * Editor event handler that, whatever arguments arrive, sets applyingVersion and editable to true
 * on the activity.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class SetEditableHandler(private val activity: DesignEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(
        joParams: JSONObject?,
        array: JSONArray?,
        s: String?
    ) {
        activity.applyingVersion = true
        activity.editable = true
    }
}
