/*
 * Callback object that hands a precomputed action list to the activity's setElementActions when
 * run against the activity.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction

class BackgroundUpdatedActionsSetter(
    private val elementActions: List<ElementAction>
) : ((DesignEditorActivity) -> Unit) {
    override fun invoke(activity: DesignEditorActivity) {
        activity.setElementActions(elementActions)
    }
}
