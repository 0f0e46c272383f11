/*
 * Handles an element-updated callback by reading the element id from the payload. It refreshes
 * that element's source and actions on the main thread when any image element exists, and restarts
 * a removal pending for that id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.core.util.jsonString
import com.dorderio.core.util.launchOnMain
import org.json.JSONArray
import org.json.JSONObject

class ElementUpdatedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        val id = d?.jsonString("id")

        if (activity.elements.any { it.type == ElementType.image }) {
            activity.launchOnMain(block = ElementUpdatedSourceRefresh(d, id))
        }

        // A null id matches only a null backRemovalJs, and the let then skips the call.
        if (activity.backRemovalJs == id)
            id?.let { activity.startBackRemovalIfPending(500L, it) }
    }
}
