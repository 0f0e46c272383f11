package com.dorderio.app.fragments

import android.content.Context
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiRequestCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * The objects of the list that the main API answers at [path] (a JSON array, or an object that holds
 * it under "data"), read on the calling thread; null when no answer came.
 */
fun fetchApiList(context: Context?, path: String): List<JSONObject>? =
    ApiRequest(context, path).execute(object : ApiRequestCallback() {
        override fun parseResponse(): List<JSONObject>? {
            val text = responseString ?: return null
            val array = if (text.trimStart().startsWith("[")) JSONArray(text) else JSONObject(text).optJSONArray("data") ?: JSONArray()
            return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
        }
    }) as? List<JSONObject>
