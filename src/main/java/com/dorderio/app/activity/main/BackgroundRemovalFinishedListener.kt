/*
 * Forwards an editor callback to the activity's removal-completion handler with the flag true and
 * target "background", ignoring the array and string.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class BackgroundRemovalFinishedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        activity.onBackgroundRemovalFinished(d, true, "background")
    }
}
