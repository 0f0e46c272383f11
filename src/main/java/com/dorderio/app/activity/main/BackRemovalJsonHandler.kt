/*
 * Parses a JSON array string into elements through the activity, then starts background removal on
 * the first image element in it.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import org.json.JSONArray

class BackRemovalJsonHandler(
    private val activity: DesignEditorActivity
) : (String) -> Unit {
    override fun invoke(json: String) {
        val element = activity.parseElements(JSONArray(json), true)
            .firstOrNull { it.type == ElementType.image }
        // If the array holds no image element, nothing happens.
        if (element != null)
            activity.startBackRemovalForSingleImage(element.id)
    }
}
