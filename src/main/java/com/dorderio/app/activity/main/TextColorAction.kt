/*
 * Routes a fill color to the web view according to element type and records it as the element's
 * fillColor. It then either posts an update event or reloads the layer, and finally syncs the
 * action item's element and the cell.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.core.base.toHexColor

class TextColorAction(val elements: List<EditorElement>, val item: ElementAction, val reloadCell: () -> Unit, val activity: DesignEditorActivity) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val c = p1.toHexColor()
        val color = if (p1 == 0) "none" else c

        elements.forEach { element ->
            when (element.type) {
                ElementType.shape -> activity.webView?.runCommand(element.id, "{'fill': {'color': '${color}'}}")
                ElementType.text -> activity.webView?.runCommand(element.id, "{'color': '${color}'}")
                // Sticker text is addressed through the parent id, with innerElementKey as the key
                // inside 'texts'.
                ElementType.textInsideSticker -> activity.webView?.runCommand(element.parentId, "{'texts' : {" + element.innerElementKey + " : {'color': '${color}'}}}")
                // The background uses the fixed target "background" instead of an element id.
                ElementType.background -> activity.webView?.runCommand("background", "{'color': '${color}'}")
                else -> {}
            }

            // Set for every element, even types that received no command.
            element.fillColor = c

            // Posts an event for TextColor actions or backgrounds; every other case reloads the
            // layer instead.
            if (item.type == ElementActionType.TextColor || element.type == ElementType.background)
                Event("cmdEditorElementUpdated", element).post(0L)
            else
                activity.reloadLayer(element.id)
        }

        // Updated unless the item's element is the single selected element, which the loop already
        // set.
        if (item.element != elements.singleOrNull())
            item.element.fillColor = c

        reloadCell()
    }
}
