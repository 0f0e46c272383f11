/*
 * Forwards the editor's updated element array to the activity with the history flag false; a null
 * array is ignored.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class ElementsUpdatedListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        handler?.let { elements -> activity.onElementsUpdated(elements, false) }
    }
}
