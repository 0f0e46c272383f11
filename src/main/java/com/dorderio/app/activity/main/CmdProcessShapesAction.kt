/*
 * Posts a non-null shapes array to the default EventBus as a cmdProcessShapes CommandEvent. params
 * and extra are ignored, and a null array posts nothing.
 */
package com.dorderio.app.activity.main

import de.greenrobot.event.EventBus
import com.dorderio.app.model.CommandEvent
import org.json.JSONArray
import org.json.JSONObject

object CmdProcessShapesAction : ((JSONObject?, JSONArray?, Any?) -> Unit) {

    override fun invoke(params: JSONObject?, shapesData: JSONArray?, extra: Any?) {
        shapesData?.let {
            EventBus.getDefault().post(CommandEvent("cmdProcessShapes", it))
        }
    }
}
