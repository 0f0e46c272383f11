/*
 * Handles a batch result of image quality checks during print review. elementUpdates is rebuilt
 * with one entry per JSON object in the array, and the action status is updated with whether all
 * entries are acceptable. Outside print review it clears the overlays and reports an exception.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.forEachJsonObject
import com.dorderio.core.util.CoreUtils
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

class ImagesQualityCheckedListener(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        if (editor.printReview) {
            CoreUtils.logDebug("editor.printing.imagesQualityChecked: $array")

            editor.elementUpdates.clear()

            // A null array throws here, and for duplicate ids the last entry wins.
            array!!.forEachJsonObject(ImageQualityResultRecorder(editor))

            // An empty array leaves the map empty, so all() returns true.
            val allImagesQualityChecked = editor.elementUpdates.values.all { it }
            editor.updateEditorActionStatus(allImagesQualityChecked)
        } else {
            editor.clearPrintingOverlays()
            CoreUtils.reportException(
                Exception("Received editor.printing.imagesQualityChecked outside image quality check")
            )
        }
    }
}
