/*
 * Refits the editor's zoom to its new size whenever the editor reports a resize; the event
 * arguments are ignored.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class EditorResizedListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        activity.editorWebView()?.executeCommand("zoom", "fit")
    }
}
