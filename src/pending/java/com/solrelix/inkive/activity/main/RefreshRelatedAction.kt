/*
 * Refreshes the row of the first selection action of a given type by recomputing its enabled,
 * checked and preview state and redrawing it. Other actions call it to update a neighbouring row
 * after a change.
 */
package com.solrelix.inkive.activity.main

import android.support.v7.widget.RecyclerView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElementActionType

internal class RefreshRelatedAction(val activity: EdgelessEditorActivity) : Function1<AgElementActionType, Unit> {
    override fun invoke(agElementActionType: AgElementActionType) {
        refreshRelatedAction(agElementActionType)
    }

    fun refreshRelatedAction(agElementActionType: AgElementActionType) {
        // If no action has the type, nothing is recomputed or redrawn.
        EdgelessEditorActivity.getSelectionActions(activity).firstOrNull { it.type == agElementActionType }?.let { agElementAction ->
            agElementAction.enabled = agElementAction.computeEnabled()
            agElementAction.checked = agElementAction.computeChecked()
            agElementAction.preview = agElementAction.computePreview()

            // The row position is looked up in the current list, unlike RefreshCellAction, which
            // uses a stored index.
            activity.find<RecyclerView>(ViewIds.rvSelectionActions).adapter.notifyItemChanged(EdgelessEditorActivity.getSelectionActions(activity).indexOf(agElementAction))
        }
    }
}
