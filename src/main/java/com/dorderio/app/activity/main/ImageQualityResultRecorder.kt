/*
 * Stores one quality result into elementUpdates. getString and getBoolean throw JSONException if
 * id or isAcceptable is missing.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class ImageQualityResultRecorder(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(1), (JSONObject) -> Unit {
    override fun invoke(jo: JSONObject) {
        editor.elementUpdates[jo.getString("id")] = jo.getBoolean("isAcceptable")
    }
}
