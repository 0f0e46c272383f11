package com.dorderio.app.utilities

import org.json.JSONArray
import org.json.JSONObject

/** A new, empty JSON object: the stand-in for "no restrictions" or "no data". */
fun emptyJson() = JSONObject()

/** Runs [block] for each element of this array that is a JSON object, in order; other elements are skipped. */
inline fun JSONArray.forEachObject(block: (JSONObject) -> Unit) {
    for (i in 0 until length()) {
        optJSONObject(i)?.let(block)
    }
}

fun JSONArray.forEachJsonObject(block: (JSONObject) -> Unit) = forEachObject(block)
