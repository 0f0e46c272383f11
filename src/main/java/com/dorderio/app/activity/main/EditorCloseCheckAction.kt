/*
 * Closes the editor: when scheduling is available and designs were edited, scheduled posts are
 * checked first and the page unloads in that check's callback; otherwise the page unloads at once.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.checkScheduledPosts
import com.dorderio.app.utilities.schedulingAvailable

internal class EditorCloseCheckAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (schedulingAvailable() && activity.editedDesignIds.isNotEmpty()) {
            val editedDesignIds = activity.editedDesignIds
            // One edited design is checked by its design_id; two or more use the whole project_id.
            activity.checkScheduledPosts(
                true,
                if (editedDesignIds.size == 1) "design_id=${editedDesignIds.first()}" else "project_id=${activity.projectId}"
            ) {
                activity.unloadPage()
            }
        } else {
            activity.unloadPage()
        }
    }
}
