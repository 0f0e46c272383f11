/*
 * Reloads history state under "editor.history.reload" with flag false, then posts a delayed
 * cmdRequestLayers command; a null payload throws.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class HistoryReloadListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        activity.onHistoryLoaded("editor.history.reload", data!!, false)
        com.dorderio.app.model.CommandEvent("cmdRequestLayers").post(300L)
    }
}
