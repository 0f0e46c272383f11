/*
 * Acts as a three-argument callback that ignores its arguments and hands the video, picking flow
 * and canvas size straight to the activity's updateVideo.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import org.json.JSONArray
import org.json.JSONObject

internal class PlaceSelectedVideosCallback(private val activity: DesignEditorActivity, private val video: Media?, private val flow: MediaPickingFlow, private val canvasSize: Size, private val justLicensed: Boolean) : (JSONObject, JSONArray, String) -> Unit {
    override fun invoke(jsonObject: JSONObject, jsonArray: JSONArray, value: String) {
        // The video is passed on as it is, even when null.
        activity.updateVideo(video, flow, canvasSize)
    }
}
