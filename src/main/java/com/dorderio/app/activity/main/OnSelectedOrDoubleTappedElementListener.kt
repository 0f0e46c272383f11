/*
 * Handles both selection and double-tap events, which the boolean tells apart. It maps the
 * selected JSON to canvas elements and narrows a text sticker to one of its children. It stores
 * the result on the activity and then either shows element actions, re-adds a text element or
 * enables back navigation. An empty selection dismisses popups unless a forced editor load is
 * under way.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement
import com.dorderio.app.model.ElementType

import org.json.JSONArray

class OnSelectedOrDoubleTappedElementListener(private val activity: DesignEditorActivity) :
    Function2<Boolean, JSONArray, Unit> {
    override fun invoke(from_element_text_change: Boolean, jaSelectedElements: JSONArray) {
        var elements: List<CanvasElement> = activity.getElements(jaSelectedElements)

        if (elements.isNotEmpty()) {
            activity.onElementsSelected()

            val firstElemenet = elements.first()
            // For a text sticker, select the child element at the index given in its params
            if (firstElemenet.type == ElementType.sticker) {
                firstElemenet.children?.let { children ->
                    if (children.isNotEmpty()) {
                        firstElemenet.params?.let { params ->
                            if (params.optString("type") == "text") {
                                // For example, params {type: "text", index: 1} replace the
                                // selection with the sticker's second child, so the index must lie
                                // within the children list.
                                elements =
                                    listOf(children[params.getInt("index")])
                            }
                        }
                    }
                }

            }

            activity.setElements(elements)

            val element = activity.getCanvasElements().first()

            if (!activity.isForceEditorLoad && !from_element_text_change)
                activity.showActionItems(activity.buildElementActions(activity.getCanvasElements()))

            // Only a double tap on a single text element, plain or inside a sticker, re-adds it.
            // Every other case, including a plain selection or a double tap on several elements,
            // enables back.
            if (from_element_text_change && activity.getCanvasElements().size <= 1) {
                if (element.type == ElementType.text || element.type == ElementType.textInsideSticker) {
                    activity.addElement(element)
                }
            } else {
                activity.setBackEnabled(true)
            }

        } else if (!activity.isForceEditorLoad) {
            activity.dismissPopups()
        }
    }
}
