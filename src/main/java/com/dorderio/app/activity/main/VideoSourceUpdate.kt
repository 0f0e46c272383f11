/*
 * Recomputes a video element's applicable actions, then posts the activity's collected action list
 * to the UI thread as an ElementActionsUpdate.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.uiThread

internal suspend fun updateVideoSource(
    holder: ActivityHolder<DesignEditorActivity>,
    selectedElement: EditorElement,
    activity: DesignEditorActivity
) {
    // Stops quietly when the held activity has already been released, so neither the actions nor
    // the UI are touched.
    val act = holder.weakRef.get() ?: return

    selectedElement.updateApplicableActions(act)

    val actions = activity.collectElementActions()

    holder.uiThread(ElementActionsUpdate(actions))
}
