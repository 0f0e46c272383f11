/*
 * Prepares the activity when a save starts: actions become deferred, any open dialog closes, page
 * selection and busy state clear, and a backgrounded activity notifies the save service.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.connectionStatus
import com.dorderio.core.util.dismissSafely

import org.json.JSONArray
import org.json.JSONObject

internal class EditorSaveStartListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jsonArray: JSONArray?, editorError: String?) {
        activity.deferActions = true

        // lastPageId keeps the connection status from save start; EditorSaveErrorListener compares
        // the later status against it.
        activity.lastPageId = connectionStatus(activity)
        activity.activeDialog?.dismissSafely()
        activity.setCurrentPageSelected(false)
        activity.setBusy(false)

        if (!activity.inForeground) {
            activity.notifySaveService()
        }
    }
}
