/*
 * Responds to every page-info change by having the activity fetch the current page with true,
 * ignoring all callback arguments.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class PageInfoChangedListener(
    private val activity: DesignEditorActivity
) : ((JSONObject?, JSONArray?, String?) -> Unit) {
    override fun invoke(d: JSONObject?, a: JSONArray?, s: String?) {
        activity.fetchCurrentPage(true)
    }
}
