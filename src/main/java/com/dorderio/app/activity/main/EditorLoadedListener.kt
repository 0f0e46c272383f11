/*
 * Runs when the editor reports that it has loaded. It sets the activity's loaded, dialog and
 * pending-reload flags and counts the load on the current project, if there is one. It then
 * notifies the activity and refreshes its state.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EditorLoadedListener(private val activity: DesignEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        activity.isTemplateLoaded = true

        activity.isDialogShown = true

        activity.isPendingReload = true

        if (activity.project != null)
            activity.project!!.loadCount++

        activity.onEditorLoaded()

        activity.refreshState()
    }
}
