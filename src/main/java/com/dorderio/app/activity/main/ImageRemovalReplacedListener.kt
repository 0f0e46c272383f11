package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class ImageRemovalReplacedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        // Calls the same completion handler as ImageRemovalFinishedListener, but with the flag false.
        activity.onBackgroundRemovalFinished(d, false)
    }
}
