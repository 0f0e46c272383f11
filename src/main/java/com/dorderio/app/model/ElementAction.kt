package com.dorderio.app.model

/**
 * An action that the editor offers for [element]; [shapes] are the element's vector shapes that
 * the action applies to.
 */
class ElementAction(val type: ElementActionType, val element: EditorElement) {
    var shapes: List<EditorElement> = emptyList()
}
