/*
 * Handles the editor's template JSON. On success it reads the canvas width, height and format
 * object, then asks ActivityTracker to fetch templates through a TemplatePickerAction built from
 * them. On null input it logs the project id and shows the could-not-fetch-templates message.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.dorderio.R
import com.solrelix.inkive.model.CanvasSize
import com.solrelix.inkive.singleton.ActivityTracker
import com.solrelix.inkive.utilities.ErrorReporter
import com.solrelix.inkive.utilities.MessageUtils
import org.json.JSONObject

/**
 * This function is called by the browser when the template Json is retrieved from the editor.
 * @param activity main view from which this is invoked
 */
internal class TemplateInfoCallback(private val activity: EdgelessEditorActivity) {

    operator fun invoke(data: Any?, arg2: Any?, arg3: Any?) {
        val templateListJson: JSONObject? = data as JSONObject?
        if (templateListJson != null) {
            // getJSONObject throws if size or format is missing, because no has check guards these
            // reads.
            val sizeJson = templateListJson?.getJSONObject("size")
            val formatJson = templateListJson?.getJSONObject("format")
            val canvasWidth = sizeJson!!.getInt("width")
            val canvasHeight = sizeJson.getInt("height")
            // Integer sizes become floats, so 1200 by 800 gives CanvasSize(1200f, 800f).
            val canvasSize = CanvasSize(canvasWidth.toFloat(), canvasHeight.toFloat())
            ActivityTracker.fetchTemplates(TemplatePickerAction(activity, formatJson, canvasSize))
        } else {
            ErrorReporter.logException(Exception("Invalid json from design.get.template"))
            ErrorReporter.log("template json is null. projectId: ${EdgelessEditorActivity.getInkiveId(activity)}")
            MessageUtils.showMessage(activity, R.string.could_not_fetch_templates)
        }
    }

}
