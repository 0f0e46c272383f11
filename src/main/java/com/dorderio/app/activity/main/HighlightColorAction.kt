/*
 * Applies a chosen highlight color to text elements through the web view and posts an update event
 * for every element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.core.base.toHexColor

class HighlightColorAction(val elements: List<EditorElement>, val activity: DesignEditorActivity) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val c = p1.toHexColor()
        var color = c
        // A color int of 0 is sent as "none" instead of its hex form.
        if (p1 == 0)
            color = "none"

        elements.forEach { element ->
            when (element.type) {
                ElementType.text -> activity.webView?.runCommand(element.id, "{'highlight': {'color': '${color}'} }")
                else -> {}
            }

            // Posted for each element, including non-text ones that got no web view command.
            Event("cmdEditorElementUpdated", element).post(0L)
        }
    }
}
