package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.CanvasSize
import com.solrelix.inkive.utilities.ErrorReporter
import org.json.JSONObject

/**
 * This function is called by the browser when the template Json is retrieved from the editor.
 */
internal class CanvasSizeCallback(val activity: EdgelessEditorActivity,
                                  /** Action to execute when the canvas size is determined. */
                                  val action: (CanvasSize) -> Unit) {

    /**
     * Only the first argument carries data; it must be a JSONObject or null, or the cast throws.
     */
    operator fun invoke(data: Any?, arg2: Any?, arg3: Any?) {
        val templateListJson: JSONObject? = data as JSONObject?
        if (templateListJson != null && templateListJson.has("size")) {
            val sizeJson = templateListJson.getJSONObject("size")
            // Read with getInt, so a fractional width or height is truncated toward zero.
            val size = CanvasSize(sizeJson.getInt("width").toFloat(), sizeJson.getInt("height").toFloat())
            when {
                // Only zero is rejected here; a zero dimension is logged with the whole template
                // JSON for diagnosis.
                size.width == 0f || size.height == 0f -> {
                    ErrorReporter.log("bad tempateJson: ${templateListJson.toString()}, " +
                            "projectId: ${EdgelessEditorActivity.getInkiveId(activity)}")
                    ErrorReporter.logException(Exception("Nil canvas size from editor's design.get"))
                    // fall back to a default size so the action still runs
                    action(CanvasSize(300f, 300f))
                }
                else -> action(size)
            }
        } else {
            // With no size the action is never called, so whatever waits on it gets no result.
            ErrorReporter.logException(Exception("Invalid json from design.get.template"))
            ErrorReporter.log("template json is null or does not have size. projectId: ${EdgelessEditorActivity.getInkiveId(activity)}")
        }
    }

}
