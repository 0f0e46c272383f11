package com.dorderio.core.util

import org.json.JSONObject

/** The string under [name], null when it is missing or null. */
fun JSONObject.stringOrNull(name: String): String? = optStringOrNull(name)

/** A new empty JSON object. */
fun newJsonObject(): JSONObject = JSONObject()
