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

    /**
     * Reads the answer; unless a callback reads it here itself, it fills in [response] and hands
     * over to [onResponse], and returns null.
     */
    @Throws(JSONException::class)
    open fun parseResponse(): Any? {
        response = responseJson ?: JSONObject()
        onResponse()
        return null
    }

    /** The answer as a JSON object, for the callbacks that read it in [onResponse]; empty when it is none. */
    @JvmField
    var response: JSONObject = JSONObject()

    /** Reads the answer in [response], for the callbacks that don't read it in [parseResponse]. */
    @Throws(JSONException::class)
    open fun onResponse() {}
}
