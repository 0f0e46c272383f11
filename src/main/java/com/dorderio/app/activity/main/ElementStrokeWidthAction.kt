/*
 * Applies a stroke width to a set of elements, updating the models on every call and the web view
 * and layers on final values.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Event

internal class ElementStrokeWidthAction(
    private val elements: List<EditorElement>,
    private val activity: DesignEditorActivity,
    private val item: ElementAction,
) : Function2<Float, Boolean, Unit> {

    override fun invoke(strokeWidth: Float, finalStrokeWidth: Boolean) {
        elements.forEach { element ->
            element.strokeWidth = strokeWidth
            Event("cmdEditorElementUpdated", element = element, toEditorFragments = finalStrokeWidth).post(0L)
        }

        // While the value is still changing and a layers fragment is open, the web view updates
        // and layer reloads wait for the final value.
        if (!finalStrokeWidth && activity.layersFragment != null)
            return

        elements.forEach { element ->
            activity.webView?.updateElement(element.id, "{'stroke': {'width': $strokeWidth } }")
            DesignEditorActivity.reloadLayer(element.id)

            // After the last element, its width is copied to the action's own element when that is
            // a different object.
            if (element == elements.last() && item.element != element)
                item.element.strokeWidth = element.strokeWidth
        }
    }
}
