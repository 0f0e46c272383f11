/*
 * Sets a paragraph spacing on every selected element and sends each a cmdEditorElementUpdated
 * event, marked temporary when fromValue is true. The web view is patched directly only then or
 * when no layers fragment exists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

class ParagraphSpacingChangeHandler(
    private val elements: List<EditorElement>,
    private val activity: DesignEditorActivity,
    private val item: ElementAction
) : (Float, Boolean) -> Unit {
    override fun invoke(cellSpacing: Float, fromValue: Boolean) {
        elements.forEach {
            it.textSettings?.paragraphSpacing = cellSpacing
            Event(
                command = "cmdEditorElementUpdated",
                element = it,
                temporary = fromValue
            ).send(0L)
        }

        if (fromValue || activity.layersFragment == null) {
            elements.forEach {
                activity.webView?.updateElement(
                    it.id,
                    "{'spacing': {'paragraph': $cellSpacing } }"
                )

                // The action item copies the last element's spacing, or 0 when that element has no
                // text settings.
                if (it == elements.last() && item.element != it) {
                    item.element.textSettings?.paragraphSpacing = it.textSettings?.paragraphSpacing ?: 0f
                }
            }
        }
    }
}
