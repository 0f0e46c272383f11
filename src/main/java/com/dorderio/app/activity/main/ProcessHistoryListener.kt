/*
 * Reads the editor's history object and updates the activity from the entry at the current index.
 * Help is shown when that entry has a parent and report when it has children, and then dialogs are
 * closed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.Logger
import com.dorderio.core.util.Logger as CoreLogger

import org.json.JSONObject

class ProcessHistoryListener(private val activity: DesignEditorActivity) : Function1<JSONObject, Unit> {
    override fun invoke(joHistory: JSONObject) {
        CoreLogger.debug("joHistory: $joHistory")

        // A missing "current" key gives -1, and then the whole update is skipped.
        val current = joHistory.optInt("current", -1)

        if (current != -1)
            // Entries are keyed by the index as a string, so current 3 reads history["3"]. A
            // missing key or a wrong type is logged as an error and not thrown.
            try {
                val joHistoryActions = joHistory.getJSONObject("history").getJSONObject(current.toString())
                activity.setHelpShown(joHistoryActions.has("parent"))
                activity.setReportShown(joHistoryActions.getJSONArray("children").length() > 0)

                Logger.log("History versions: " + joHistory.getJSONObject("history").length())

                activity.closeDialogs()
            } catch (e: Throwable) {
                CoreLogger.error(Exception("Failed to get $current from $joHistory", e))
            }
    }
}
