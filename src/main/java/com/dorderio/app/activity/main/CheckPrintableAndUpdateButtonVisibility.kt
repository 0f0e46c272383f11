/*
 * Refetches the current design, copies its is_printable flag onto the project, saves it with
 * notification and refreshes the bar actions.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.ApiUrls
import com.dorderio.app.model.saveProject
import org.json.JSONObject

suspend fun checkPrintableAndUpdateButtonVisibility(activity: DesignEditorActivity) {
    val response = activity.repository.fetch(
        "brand/designs/%s".format(activity.project!!.id),
        baseUrl = ApiUrls.apiUrl
    )

    // With no data, the stored flag and the bar stay unchanged.
    response.data?.let {
        activity.project!!.isPrintable = (it as JSONObject).getBoolean("is_printable")
        activity.saveProject(activity.project!!, notify = true)
        activity.updateBarActions()
    }
}
