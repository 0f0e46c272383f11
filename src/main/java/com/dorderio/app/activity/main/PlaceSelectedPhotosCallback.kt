/*
 * Acts as a three-argument callback whose arguments are all ignored. When a photo is present, it
 * schedules a PlacePhotoAction through runDelayed with a delay value of 1000.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.core.base.runDelayed
import org.json.JSONArray
import org.json.JSONObject

internal class PlaceSelectedPhotosCallback(private val activity: DesignEditorActivity, private val photo: Media?, private val flow: MediaPickingFlow, private val canvasSize: Size, private val scaleFactor: Float, private val justLicensed: Boolean) : (JSONObject, JSONArray, String) -> Unit {
    override fun invoke(jsonObject: JSONObject, jsonArray: JSONArray, value: String) {
        // A null photo ends the call and nothing is scheduled.
        photo ?: return
        runDelayed(1000, PlacePhotoAction(activity, photo, flow, canvasSize, scaleFactor, justLicensed))
    }
}
