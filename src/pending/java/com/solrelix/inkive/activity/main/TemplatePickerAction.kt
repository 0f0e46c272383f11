/*
 * Handles a fetched template list: a null list shows an error message, and otherwise it chooses
 * the current layout format and opens the template picker on it.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.dorderio.R
import com.solrelix.inkive.model.AgLayoutFormat
import com.solrelix.inkive.model.CanvasSize
import com.solrelix.inkive.singleton.LayoutFormats
import com.solrelix.inkive.utilities.MessageUtils
import org.json.JSONObject

internal class TemplatePickerAction(val activity: EdgelessEditorActivity, val jsonFormat: JSONObject?, val canvasSize: CanvasSize) : Function3<ArrayList<AgLayoutFormat>?, Any?, Any?, Unit> {
    override fun invoke(formats: ArrayList<AgLayoutFormat>?, p2: Any?, p3: Any?) {

        if (formats == null) {
            MessageUtils.showMessage(activity, R.string.could_not_fetch_templates)
            return
        }

        // Show the template picker
        val currentFormat: AgLayoutFormat
        // The current format is the one whose layoutType equals the JSON "id" read as an int, so
        // "3" matches layoutType 3. With no id or no match, it falls back to the first format that
        // LayoutFormats gives for the canvas size in "px".
        if (jsonFormat != null && jsonFormat.has("id")) {
            val formatId = jsonFormat.getString("id").toInt()
            currentFormat = formats.firstOrNull { it.layoutType == formatId } ?: LayoutFormats.getFormatsFor(canvasSize, formats, "px").first()
        } else {
            currentFormat = LayoutFormats.getFormatsFor(canvasSize, formats, "px").first()
        }

        EdgelessEditorActivity.showTemplatePicker(activity, currentFormat)
    }
}
