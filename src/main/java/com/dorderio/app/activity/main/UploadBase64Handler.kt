/*
 * Wraps the Base64 image in the extras and passes them to updateImageElement. A background flow,
 * or a photo replacing the "background" id, gets {"base_64": data}. Any other photo gets
 * {"source": {"base_64": data}, "keep_box_size": true}.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import org.json.JSONObject

class UploadBase64Handler(
    private val flow: MediaPickingFlow,
    private val photo: Media,
    private val base64: String,
    private val justLicensed: Boolean,
    private val base64UploadId: String
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        val extras = if (flow == MediaPickingFlow.EDITOR_BACKGROUND || photo.willReplaceSvgId == "background")
            JSONObject().put("base_64", base64)
        else
            JSONObject().put("source", JSONObject().put("base_64", base64)).put("keep_box_size", true)

        activity.updateImageElement(photo, flow, justLicensed, base64UploadId, extras)
    }
}
