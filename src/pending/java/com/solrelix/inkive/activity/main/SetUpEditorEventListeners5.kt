/*
 * Stateless editor event handler with one shared instance. It forwards the JSON payload, even when
 * null, to ActivityTracker.track, and the other two arguments are unused.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.singleton.ActivityTracker

import kotlin.jvm.functions.Function3

import org.json.JSONArray
import org.json.JSONObject

internal object SetUpEditorEventListeners5 : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(value: JSONObject?, error: JSONArray?, data: String?) {
        ActivityTracker.track(value)
    }
}
