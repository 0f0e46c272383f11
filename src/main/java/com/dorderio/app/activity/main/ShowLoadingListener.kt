/*
 * Shows a loading progress message unless the activity is already loading, and always schedules a
 * page unload through runOnReady.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R

import org.json.JSONArray
import org.json.JSONObject

class ShowLoadingListener(private val activity: DesignEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        if (!activity.isLoading)
            activity.showProgress(R.string.loading)
        activity.runOnReady(RunOnReadyAction(activity))
    }
}
