package com.dorderio.app.network

import org.json.JSONException
import org.json.JSONObject

/**
 * What [ApiRequest.execute] does with an answer: it fills in the answer's text and JSON, then calls
 * [parseResponse], whose return value execute hands back.
 */
abstract class ApiRequestCallback {
    /** The answer's body as text; null when no answer came. */
    @JvmField
    var responseString: String? = null

    /** The answer's body as a JSON object; null when it is none, or for a plain-text request. */
    @JvmField
    var responseJson: JSONObject? = null

    @Throws(JSONException::class)
    abstract fun parseResponse(): Any?
}
