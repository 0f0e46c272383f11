/*
 * Applies a stroke color to each element. Shapes get one command on the current selection, and
 * other elements get one command covering all their vector strokes. Each element then records the
 * color and its layer is reloaded, followed by the item's element and the cell.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementType
import com.dorderio.core.base.toHexColor

import org.json.JSONObject

class StrokeColorAction(val elements: List<EditorElement>, val item: ElementAction, val reloadCell: () -> Unit, val activity: DesignEditorActivity) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val c = p1.toHexColor()
        val color = if (p1 == 0) "none" else c

        elements.forEach { element ->
            if (element.type == ElementType.shape) {
                // Targets the selection rather than element.id, and runs once per shape element.
                activity.webView?.runCommandOnSelection("{'stroke': {'color': '${color}'}}")

            } else {
                val json = JSONObject()

                // Builds {shapes: {strokeId: {stroke: {color}}}}. With no strokes, the empty
                // shapes object is still sent.
                element.vectorStrokes?.forEach {
                    json.put(it.id, JSONObject().put("stroke", JSONObject().put("color", color)))

                    // Stroke models keep color, which is "none" for 0, whereas the element itself
                    // keeps c.
                    it.strokeColor = color
                }

                activity.webView?.runCommand(element.id, JSONObject().put("shapes", json).toString())
            }

            element.strokeColor = c
            activity.reloadLayer(element.id)
        }

        if (item.element != elements.singleOrNull())
            item.element.vectorStrokes?.forEach { it.strokeColor = color }

        reloadCell()
    }
}
