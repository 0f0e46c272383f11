/*
 * Handles the end of one image's quality check during print review. The element id leaves the
 * pending set and its result is recorded, and once nothing is pending the action status is updated
 * with whether every recorded result is acceptable. Outside print review it clears the printing
 * overlays and reports an exception.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.optString
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

class ImageQualityCheckEndListener(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        if (editor.printReview) {
            val id = jo?.let { optString("id", null, it) }
            if (id != null) {
                editor.pendingElementIds.remove(id)
                // jo is non-null here because id was read from it, and a missing isAcceptable
                // counts as acceptable.
                editor.elementUpdates[id] = jo!!.optBoolean("isAcceptable", true)
            }

            if (editor.pendingElementIds.isEmpty()) {
                // An empty elementUpdates map makes all() return true.
                val allImagesQualityChecked = editor.elementUpdates.values.all { it }
                editor.updateEditorActionStatus(
                    allImagesQualityChecked
                )
            }
        } else {
            editor.clearPrintingOverlays()
            CoreUtils.reportException(
                Exception("Received design.image.checkQuality.start outside image quality check")
            )
        }
    }
}
