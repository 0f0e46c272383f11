/*
 * Stores a line spacing value on each element and posts update events. It always sends the value
 * to the web view and syncs the action item's element, then ends with a single updateUndoRedo
 * call.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class LineSpacingAction(val elements: List<EditorElement>, val activity: DesignEditorActivity, val item: ElementAction) : (Float, Boolean) -> Unit {
    override fun invoke(spacing: Float, settingPages: Boolean) {
        elements.forEach { element ->
            element.textSettings?.let { it.lineSpacing = spacing }
            Event("cmdEditorElementUpdated", element = element, settingPages = settingPages).post(0L)
        }

        // This sends the command whatever settingPages or the layers fragment, unlike the paragraph and
        // letter spacing actions.
        elements.forEach {
            // The line spacing value is sent under the 'word' key of the spacing command.
            activity.webView?.runCommand(it.id, "{'spacing': {'word': $spacing } }")

            if (it == elements.singleOrNull() && item.element != it)
                item.element.textSettings?.lineSpacing = it.textSettings?.lineSpacing ?: 0f
        }

        // Called once after all elements are handled, not once per element.
        activity.updateUndoRedo(true)
    }
}
