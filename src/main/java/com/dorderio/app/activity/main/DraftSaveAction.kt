/*
 * Callback that chooses how the editor saves a draft, based on the event's data and flag.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal class DraftSaveAction(private val event: Event, private val activity: DesignEditorActivity) : Function0<Unit> {
    override fun invoke() {
        // Non-null data with a loaded project runs the DOWNLOAD action; otherwise a true flag
        // saves and exits, and a false or null flag only saves.
        if (event.data != null && activity.project != null) {
            activity.doWithCleanProject(DesignEditorActivity.ActionOnSave.DOWNLOAD, false)
        } else {
            if (event.flag == true)
                activity.saveAndExit(false)
            else
                activity.save("for draft with watermarked Shutterstock images", false)
        }
    }
}
