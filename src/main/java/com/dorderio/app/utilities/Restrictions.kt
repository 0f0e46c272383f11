package com.dorderio.app.utilities

import org.json.JSONObject

// A template's restrictions and a page's features are JSON objects of function keys
// ("function_add_page", "text_font_size", ...) to booleans. A key that a restrictions object
// leaves out is allowed; a feature that a features object leaves out is absent.

/** True unless [restrictions] holds [key] as false. No restrictions allow everything. */
fun isAllowed(key: String, restrictions: JSONObject?) = restrictions?.optBoolean(key, true) ?: true

fun isAllowed(restrictions: JSONObject?, key: String) = isAllowed(key, restrictions)

fun isRestrictionAllowed(key: String, restrictions: JSONObject?) = isAllowed(key, restrictions)

/** True when these restrictions forbid [function]. */
fun JSONObject?.hasRestriction(function: String) = !isAllowed(function, this)

/** True when [restrictions] forbid this function. */
fun String.hasRestriction(restrictions: JSONObject?) = restrictions.hasRestriction(this)

/** True only when this object holds [key] as true. */
fun JSONObject?.hasFlag(key: String) = this?.optBoolean(key, false) ?: false

/** True when the page's [pageFeatures] hold [feature] as true. */
fun hasFeature(feature: String, pageFeatures: JSONObject?) = pageFeatures.hasFlag(feature)

/** True unless [restrictions] forbid downloading the file. */
fun canDownloadFile(restrictions: JSONObject?) = isAllowed("function_download_file", restrictions)

/** Runs [action] on each restriction (object) of this list. */
fun org.json.JSONArray.forEachRestriction(action: (JSONObject) -> Unit) {
    for (index in 0 until length()) optJSONObject(index)?.let(action)
}
