/*
 * Force-refetches the current project and, if a project comes back, reopens it with the activity's
 * current project-bar visibility and selected tab.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class ProjectRefreshListener(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        // The loading indicator is skipped while the rate dialog is showing, to avoid covering it.
        if (!activity.isRateDialogShown())
            activity.showProgress(R.string.loading)
        activity.refetchProject(force = true, onProjectFetched = { fetchedProject ->
            fetchedProject?.let {
                // A null fetch result leaves the editor unchanged.
                activity.onProjectReady(it, activity.projectBarVisible, activity.projectBarSelectedTab)
            }
        })
    }
}
