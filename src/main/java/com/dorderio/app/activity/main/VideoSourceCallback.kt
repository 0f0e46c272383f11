/*
 * Applies a video source response to the matching video element. An error response is only logged.
 * Otherwise the video element whose id matches the response gets its YouTube flag, URL and
 * thumbnail, and its actions are recomputed through doAsync. The layer with that id is then
 * reloaded.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.optStringOrNull
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

internal class VideoSourceCallback(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jo: JSONObject?, children: JSONArray?, error: String?) {
        if (jo != null && jo.has("error")) {
            CoreUtils.logException(Exception(jo.toString()))
        } else {
            // Null when jo is null or has no id; a null id skips the layer reload below.
            val id = jo?.let { optStringOrNull("id", null, it) }
            val selectedElement = activity.elements.find { it.type == ElementType.video && it.id == id }

            if (selectedElement != null && jo != null) {
                selectedElement.youTubeVideo = jo.optBoolean("youtube")
                // Prefer the nested source URL, fall back to the flat "source" field
                selectedElement.url = jo.optJSONObject("source")?.let { optStringOrNull("url", null, it) }
                    ?: optStringOrNull("source", null, jo)
                // thumb_src wins; thumbnail is used only when thumb_src is missing.
                selectedElement.thumbUrl = optStringOrNull("thumb_src", null, jo) ?: optStringOrNull("thumbnail", null, jo)

                // doAsync supplies the ActivityHolder that updateVideoSource needs, and
                // runBlocking bridges from that plain block into the suspend function.
                activity.doAsync { runBlocking { updateVideoSource(this@doAsync, selectedElement, this@VideoSourceCallback.activity) } }
            }

            // Runs whenever the response carried an id, even if no element matched it.
            if (id != null)
                activity.reloadLayer(id)
        }
    }
}
