/*
 * Handles a design-moved event by setting the activity's applyingVersion flag. Unlike the added
 * and duplicated listeners, it does not touch any pageAdded state.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

class DesignMovedListener(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        editor.applyingVersion = true
    }
}
