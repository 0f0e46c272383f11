/*
 * Parses the editor's element JSON into layers and sends them on the UI thread as a cmdShowLayers
 * command with force false, unlike ShowLayersCallback, which sends force true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CommandEvent
import org.json.JSONArray

class ParseLayersAndShowHandler(private val activity: DesignEditorActivity) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        val xml = param as String
        DesignEditorActivity.prepareLayers(activity, DesignEditorActivity.parseElements(activity, JSONArray(xml))) { layers ->
            activity.runOnUiThread {
                CommandEvent(
                    "cmdShowLayers",
                    layers = layers,
                    force = false
                ).send(0L)
            }
        }
    }
}
