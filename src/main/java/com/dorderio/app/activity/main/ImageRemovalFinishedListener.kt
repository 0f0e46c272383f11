/*
 * Forwards an editor callback to the removal-completion handler with the flag true and no target,
 * ignoring the array and string.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class ImageRemovalFinishedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        activity.onBackgroundRemovalFinished(d, true)
    }
}
