/*
 * Reloads a single layer when the editor reports a layer change, taking the element id from the
 * payload.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.jsonString
import org.json.JSONArray
import org.json.JSONObject

class LayerChangedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        // Does nothing unless the layers fragment is present, and also when the payload or its id
        // is missing.
        if (activity.getLayersFragment() != null) {
            val elementId = d?.jsonString("id")

            if (elementId != null)
                activity.reloadLayer(elementId)
        }
    }
}
