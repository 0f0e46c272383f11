/*
 * Forwards element arrays from history changes to the activity with the history flag true, unlike
 * ElementsUpdatedListener.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class HistoryElementsListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        handler?.let { elements -> activity.onElementsUpdated(elements, true) }
    }
}
