/*
 * Ignores the JSON object and array results and forwards only the base64 string, which may be
 * null, as a cmdShowThumbnail event tagged with the id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused")
class ThumbnailCallback(
    private val id: String
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, array: JSONArray?, base64: String?) {
        Event(
            command = "cmdShowThumbnail",
            id = id,
            text = base64
        ).send(0L)
    }
}
