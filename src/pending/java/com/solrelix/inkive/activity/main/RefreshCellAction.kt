/*
 * Recomputes one selection action's enabled, checked and preview state, then redraws its row in
 * the selection-actions list; invoke and refreshCell do the same thing.
 */
package com.solrelix.inkive.activity.main

import android.support.v7.widget.RecyclerView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElementAction

internal class RefreshCellAction(val activity: EdgelessEditorActivity, val agElementAction: AgElementAction, val index: Int) : Function0<Unit> {
    override fun invoke() {
        refreshCell()
    }

    fun refreshCell() {
        agElementAction.enabled = agElementAction.computeEnabled()
        agElementAction.checked = agElementAction.computeChecked()
        agElementAction.preview = agElementAction.computePreview()

        // index is fixed when this object is built, so it must still match the action's position
        // in the adapter or another row is redrawn.
        activity.find<RecyclerView>(ViewIds.rvSelectionActions).adapter.notifyItemChanged(index)
    }
}
