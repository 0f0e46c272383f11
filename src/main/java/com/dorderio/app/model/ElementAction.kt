package com.dorderio.app.model

/**
 * An action that the editor offers for [element]; [shapes] are the element's vector shapes that
 * the action applies to.
 */
class ElementAction(val type: ElementActionType, val element: EditorElement) {
    var shapes: List<EditorElement> = emptyList()

    /**
     * The icon and title (resource ids, 0 for none) that the action's cell of the bar shows, and
     * the page of the bar it stands on: while a sub-action runs, the cell shows the sub-action's;
     * [iconRes], [labelRes] and [groupRes] are the action's own, which they go back to.
     */
    var icon: Int = 0
    var title: Int = 0
    var pageIndex: Int = 0
    var iconRes: Int = 0
    var labelRes: Int = 0
    var groupRes: Int = 0

    /** The sub-actions that the action offers in its balloon popup (a vector's shapes), or null. */
    var subItems: List<ElementAction>? = null

    /** The sub-action picked last in the balloon popup, or null. */
    var subAction: ElementActionType? = null
}
