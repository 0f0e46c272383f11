/*
 * Handles an editor event by reading the "url" entry from its JSON payload and asking the activity
 * to download that file.
 */
package com.solrelix.inkive.activity.main

import kotlin.jvm.functions.Function3

import org.json.JSONArray
import org.json.JSONObject

internal class SetUpEditorEventListeners3(private val activity: EdgelessEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(value: JSONObject?, error: JSONArray?, data: String?) {
        // A null payload drops the event, and a payload without "url" makes getString throw a
        // JSONException.
        if (value != null) {
            val url = value.getString("url")
            activity.downloadFile(url)
        }
    }
}
