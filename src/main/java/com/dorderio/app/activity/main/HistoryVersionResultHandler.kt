package com.dorderio.app.activity.main

import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.toIntegerOrNull

class HistoryVersionResultHandler(private val activity: DesignEditorActivity) : (String) -> Unit {
    override fun invoke(result: String) {
        // The result is trimmed before parsing. Non-numbers and negatives are only logged.
        val version = result.trim().toIntegerOrNull()

        if (version != null && version > -1) {
            activity.latestVersion = version

            val page = activity.project?.pages?.getOrNull(activity.currentPage - 1)

            // Pages with locked elements skip version restoring and page selection.
            if (page == null || page.id !in activity.lockedElements) {
                val versionStored = page?.id?.let { id -> userPrefs().getInt("prefsKeyLatestVersionStoredForId_$id", -1) } ?: -1

                if (versionStored > -1)
                    CoreUtils.logDebug("Found stored version $versionStored")

                if (page == null) {
                    com.dorderio.core.util.logWarning(Exception("Unable to restore version for project ${activity.project} (ID ${activity.projectId} and ${activity.project?.pages?.size ?: 0} pages) and page ${activity.currentPage}, current page ID not found"))
                } else {
                    // The stored version is offered when it is newer than the current one. For
                    // example, stored 6 with current 5 restores, while stored 5 or 4 with current 5
                    // just selects the page. A missing stored value is -1, which never restores.
                    if (versionStored > version) {
                        CoreUtils.logDebug("Offering to restore version $versionStored, could be newer than current $version")

                        activity.restoreHistoryVersion(page, versionStored)
                    } else {
                        activity.setPageSelected(page, true)
                    }
                }
            }
        } else {
            CoreUtils.logInfo("Invalid current history version result: $result")
        }
    }
}
