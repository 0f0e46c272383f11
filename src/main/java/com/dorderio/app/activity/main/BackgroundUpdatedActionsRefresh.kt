/*
 * Coroutine body that refreshes the background element's applicable actions and rebuilds the
 * action list. It pushes that list to the activity only when the presence of a RemoveBackground
 * action changes.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.runOnActivity

class BackgroundUpdatedActionsRefresh(
    private val backgroundElement: EditorElement
) : (suspend (ActivityHolder<DesignEditorActivity>) -> Unit) {
    override suspend fun invoke(c: ActivityHolder<DesignEditorActivity>) {
        // The activity is re-read from its reference before each step, and the body returns early
        // once it has been released.
        val activity = c.activityRef.get() ?: return
        backgroundElement.updateApplicableActions(activity)
        val activity2 = c.activityRef.get() ?: return
        val actions = EditorActivity.getElementActions(3, activity2, null, false)

        // The left side is null if the activity was released by now, and null never equals a
        // Boolean, so the setter is still scheduled in that case.
        if (actions != null && (c.activityRef.get()?.items?.any { it.type == ElementActionType.RemoveBackground } != actions.any { it.type == ElementActionType.RemoveBackground })) {
            c.runOnActivity(BackgroundUpdatedActionsSetter(actions))
        }
    }
}
