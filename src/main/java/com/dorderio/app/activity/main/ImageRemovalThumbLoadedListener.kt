/*
 * Forwards the payload to the removal-completion handler, passing only the payload and
 * jsLoadsThumb = true.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class ImageRemovalThumbLoadedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        activity.onBackgroundRemovalFinished(d, jsLoadsThumb = true)
    }
}
