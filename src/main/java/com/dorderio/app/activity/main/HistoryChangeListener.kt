/*
 * Applies the editor's history change event to the activity, passing true as undo and redo do,
 * while reload passes false.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class HistoryChangeListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    /**
     * Unlike undo, redo and reload, no cmdRequestLayers event is posted after the history is
     * applied.
     */
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        // data must be non-null, since !! throws a NullPointerException otherwise.
        activity.onHistoryLoaded("editor.history.change", data!!, true)
    }
}
