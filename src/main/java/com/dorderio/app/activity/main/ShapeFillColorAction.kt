/*
 * Sets a fill color on the first of each element's vector shapes that the action item lists, in
 * both the web view and the model. It reloads each touched layer, then updates the item's own
 * element and the cell.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.core.base.toHexColor

class ShapeFillColorAction(val elements: List<EditorElement>, val item: ElementAction, val reloadCell: () -> Unit, val activity: DesignEditorActivity) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val c = p1.toHexColor()
        // A value of 0 becomes "none" only in the web command; shape models store c.
        val color = if (p1 == 0) "none" else c

        elements.forEach { element ->
            val shape = element.vectorShapes?.firstOrNull { it in item.shapes }

            if (shape != null) {
                activity.webView?.runCommand(element.id, "{'shapes': {'" + shape.id + "': {'fill' : {'color': '$color'}}}}")

                shape.fillColor = c
                activity.reloadLayer(element.id)
            }
        }

        // Skipped when the item's element is the single selected element, because the loop already
        // set its shape.
        if (item.element != elements.singleOrNull()) {
            val shape = item.element.vectorShapes?.firstOrNull { it in item.shapes }
            shape?.fillColor = c
        }

        reloadCell()
    }
}
