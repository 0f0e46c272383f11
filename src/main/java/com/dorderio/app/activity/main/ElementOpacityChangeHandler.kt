/*
 * Applies an opacity slider value to every selected element and sends each one a cmdOpacityChanged
 * event, marked temporary when fromValue is true. The web view is patched directly only in that
 * case or when no layers fragment exists, and then the action cell is reloaded.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event

class ElementOpacityChangeHandler(
    private val elements: List<EditorElement>,
    private val activity: DesignEditorActivity,
    private val item: ElementAction,
    private val reloadCell: () -> Unit
) : (Float, Boolean) -> Unit {
    override fun invoke(opacity: Float, fromValue: Boolean) {
        // The slider works in percent, so 50 becomes 0.5, the form that is stored and sent.
        val opacityNormalized = opacity / 100f

        elements.forEach {
            it.opacity = opacityNormalized
            Event(
                command = "cmdOpacityChanged",
                element = it,
                temporary = fromValue
            ).send(0L)
        }

        if (fromValue || activity.layersFragment == null) {
            elements.forEach {
                when (it.type) {
                    // Background elements are patched under the fixed "background" id with
                    // image_opacity instead of opacity.
                    ElementType.background -> {
                        activity.webView?.updateElement(
                            "background",
                            "{'image_opacity': $opacityNormalized}"
                        )
                    }
                    else -> activity.webView?.updateElement(
                        it.id,
                        "{'opacity': $opacityNormalized}"
                    )
                }

                // After the last element, an action item holding a different element takes the
                // selection's lowest opacity, and then the cell reloads.
                if (it == elements.last()) {
                    if (item.element != it)
                        item.element.opacity = elements.minOf { it.opacity }

                    reloadCell()
                }
            }
        }
    }
}
