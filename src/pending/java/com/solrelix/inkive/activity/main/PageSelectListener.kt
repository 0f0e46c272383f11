/*
 * Maps a tapped grid position to the activity's selection action at that index and passes both to
 * processElementAction.
 */
package com.solrelix.inkive.activity.main

import android.support.v7.widget.GridLayoutManager
import com.solrelix.inkive.model.AgElementAction
import com.solrelix.inkive.widget.OnItemSelectedListener

/**
 * Responds to the user selecting one of the actions in the grid.
 */
internal class PageSelectListener(private val activity: EdgelessEditorActivity,
                                  private val layoutManager: GridLayoutManager) : OnItemSelectedListener {

    override fun onItemSelected(position: Int) {
        // The position must be a valid index into the selection actions, or this lookup throws.
        val action = EdgelessEditorActivity.getSelectionActions(activity)[position]
        // The cast throws if the entry is not an AgElementAction.
        EdgelessEditorActivity.processElementAction(activity, action as AgElementAction, position)
    }

}
