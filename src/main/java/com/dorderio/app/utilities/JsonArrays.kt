package com.dorderio.app.utilities

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Adds [transform] of each JSON object of this array to [destination], in order; elements that are no objects are left out. */
inline fun <R, C : MutableCollection<in R>> JSONArray.mapTo(destination: C, transform: (JSONObject) -> R): C {
    for (i in 0 until length()) {
        optJSONObject(i)?.let { destination.add(transform(it)) }
    }
    return destination
}

inline fun <R, C : MutableCollection<in R>> JSONArray.mapJsonArrayTo(destination: C, transform: (JSONObject) -> R): C =
    mapTo(destination, transform)

/** Adds the non-null results of [transform] of each JSON object of this array to [destination]; a null array adds nothing. */
inline fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapObjectsNotNullTo(destination: C, transform: (JSONObject) -> R?): C {
    if (this == null) return destination
    for (i in 0 until length()) {
        optJSONObject(i)?.let(transform)?.let { destination.add(it) }
    }
    return destination
}

inline fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapObjectsTo(destination: C, transform: (JSONObject) -> R?): C =
    mapObjectsNotNullTo(destination, transform)

@JvmName("mapArrayObjectsTo")
inline fun <R : Any, C : MutableCollection<in R>> mapObjectsTo(array: JSONArray?, destination: C, transform: (JSONObject) -> R?): C =
    array.mapObjectsNotNullTo(destination, transform)

/**
 * Adds [transform] of each JSON object of this array to [destination]; an element that is no object, or that
 * [transform] can't read (a JSONException), is skipped and logged.
 */
inline fun <R, C : MutableCollection<in R>> JSONArray.mapOrSkip(destination: C, transform: (JSONObject) -> R): C {
    for (i in 0 until length()) {
        val json = optJSONObject(i) ?: continue
        try {
            destination.add(transform(json))
        } catch (e: JSONException) {
            Logger.log("Skipped unreadable element $i: ${e.message}")
        }
    }
    return destination
}
