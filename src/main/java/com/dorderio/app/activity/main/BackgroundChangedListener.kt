/*
 * Turns a background-change event into a selection: the payload's "id" is selected, or
 * "background" when no payload arrives.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class BackgroundChangedListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        // A non-null payload without "id" throws JSONException from getString instead of falling
        // back.
        val elementId = data?.getString("id") ?: "background"

        activity.onElementSelected(elementId)
    }
}
