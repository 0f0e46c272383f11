/*
 * Sets a text indent on each element's text settings and posts an update event per element. Under
 * the condition below, it then sends the value as a margin to the web view and copies it onto the
 * action item's element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class IndentAction(val elements: List<EditorElement>, val activity: DesignEditorActivity, val item: ElementAction) : (Float, Boolean) -> Unit {
    override fun invoke(indent: Float, settingPages: Boolean) {
        elements.forEach { element ->
            element.textSettings?.let { it.indent = indent }
            Event("cmdEditorElementUpdated", element = element, settingPages = settingPages).post(0L)
        }

        // The command goes out only when settingPages is set or there is no layers fragment.
        if (settingPages || activity.layersFragment == null) {
            elements.forEach {
                activity.webView?.runCommand(it.id, "{'spacing': {'margin': $indent } }")

                // The item mirrors the element only when exactly one element is selected and it
                // differs from the item's element; two selected elements leave the item unchanged.
                if (it == elements.singleOrNull() && item.element != it)
                    // Falls back to 0 when the selected element has no text settings.
                    item.element.textSettings?.indent = it.textSettings?.indent ?: 0f
            }
        }
    }
}
