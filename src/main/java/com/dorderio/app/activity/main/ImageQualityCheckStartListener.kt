/*
 * Handles the start of one image's quality check during print review. The element id is added to
 * the pending set, and the check is marked as shown before the action status is refreshed. Outside
 * print review it clears the overlays and reports an exception.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.optString
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

class ImageQualityCheckStartListener(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        if (editor.printReview) {
            val id = jo?.let { optString("id", null, it) }
            if (id != null) {
                // An empty pending set means a new round is starting, so results left from the
                // previous round are cleared before the first id is added.
                if (editor.pendingElementIds.isEmpty())
                    editor.elementUpdates.clear()

                editor.pendingElementIds.add(id)
            }

            editor.imageQualityCheckShown = true
            editor.updateEditorActionStatus()
        } else {
            editor.clearPrintingOverlays()
            CoreUtils.reportException(
                Exception("Received design.image.checkQuality.start outside image quality check")
            )
        }
    }
}
