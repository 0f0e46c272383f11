/*
 * Holds a computed list of element actions and applies it to the activity when invoked, which is
 * how VideoSourceUpdate posts it to the UI thread.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction

internal class ElementActionsUpdate(val elementActions: List<ElementAction>) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        activity.updateElementActions(elementActions)
    }
}
