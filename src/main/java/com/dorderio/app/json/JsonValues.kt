package com.dorderio.app.json

import org.json.JSONArray

/** The [key] of each object in [array], in order; objects without it are skipped. */
fun collectValues(array: JSONArray, key: String): List<String> =
    (0 until array.length()).mapNotNull { array.optJSONObject(it)?.takeIf { o -> o.has(key) }?.optString(key) }
