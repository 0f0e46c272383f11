/*
 * Passes redo state to the activity under "editor.history.redo" with flag true, then posts a
 * delayed cmdRequestLayers command; a null payload throws.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class HistoryRedoListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        activity.onHistoryLoaded("editor.history.redo", data!!, true)
        com.dorderio.app.model.CommandEvent("cmdRequestLayers").post(300L)
    }
}
