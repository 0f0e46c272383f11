/*
 * On a design-removed event, marks the activity as exporting and recounts the pages. Unless
 * actions are deferred, it refetches the project and then saves through
 * DesignRemovedSaveAfterRefetch.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

class DesignRemovedListener(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        editor.isExporting = true

        editor.updateTotalPages()

        // When deferActions is set, no refetch or save follows, but isExporting stays true.
        if (!editor.deferActions)
            editor.refetchWithProgress(false, DesignRemovedSaveAfterRefetch(editor))
    }
}
