/*
 * A single shared object that wraps shape data from the editor in a cmdProcessShapes event and
 * sends it with 0; a null array sends nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal object ShapesDataListener : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        handler?.let {
            val event = Event("cmdProcessShapes", it)

            event.send(0)
        }
    }
}
