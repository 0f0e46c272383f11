/*
 * Editor event handler that ignores all three arguments and sets the activity's applyingVersion
 * and editable flags to true.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class SetEditableAgainHandler(private val activity: DesignEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(
        joParams: JSONObject?,
        array: JSONArray?,
        s: String?
    ) {
        activity.applyingVersion = true
        activity.editable = true
    }
}
