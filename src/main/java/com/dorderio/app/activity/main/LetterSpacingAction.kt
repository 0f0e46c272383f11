/*
 * Writes a letter spacing value into each element's text settings and posts an update event. It
 * may then send the value to the web view under the 'letter' spacing key and copy it onto the
 * action item's element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class LetterSpacingAction(val elements: List<EditorElement>, val activity: DesignEditorActivity, val item: ElementAction) : (Float, Boolean) -> Unit {
    override fun invoke(spacing: Float, settingPages: Boolean) {
        elements.forEach { element ->
            element.textSettings?.let { it.letterSpacing = spacing }
            Event("cmdEditorElementUpdated", element = element, settingPages = settingPages).post(0L)
        }

        // With settingPages false and a layers fragment present, nothing reaches the web view; only the
        // model and events change.
        if (settingPages || activity.layersFragment == null) {
            elements.forEach {
                activity.webView?.runCommand(it.id, "{'spacing': {'letter': $spacing } }")

                // With one selected element that differs from the item's element, the item takes
                // that element's spacing, or 0 if the element has no text settings.
                if (it == elements.singleOrNull() && item.element != it)
                    item.element.textSettings?.letterSpacing = it.textSettings?.letterSpacing ?: 0f
            }
        }
    }
}
