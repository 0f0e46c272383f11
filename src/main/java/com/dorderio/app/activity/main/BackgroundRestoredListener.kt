/*
 * Passes the event's JSON object to the activity's background-removal completion handler with a
 * false flag and type "background". The array and request arguments are ignored.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

class BackgroundRestoredListener(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        editor.onBackgroundRemovalFinished(jo, false, type = "background")
    }
}
