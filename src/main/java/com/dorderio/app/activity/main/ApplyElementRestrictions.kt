/*
 * Saves a fetched restriction array as the editor's pending history and passes each entry to an
 * ElementRestrictionAction.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.forEachRestriction
import com.dorderio.core.util.jsonKey
import org.json.JSONArray
import org.json.JSONObject

fun applyElementRestrictions(
    activity: DesignEditorActivity,
    response: ApiResponse<JSONArray>
) {
    response.data?.let {
        activity.pendingHistoryArray = it
        it.forEachRestriction(
            ElementRestrictionAction(activity)
        )
    } ?: run {
        // Only a 204 without data clears the history; other empty replies keep the previous array.
        if (response.statusCode == 204)
            activity.pendingHistoryArray = JSONArray()
    }

    // Background always ends with an entry, empty if none came.
    if (!activity.restrictionsByType.has(ElementType.background.jsonKey))
        activity.restrictionsByType.put(ElementType.background.jsonKey, JSONObject())
}
