package com.dorderio.core.util

import android.content.Intent
import android.os.Bundle
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

/** The content type of a JSON request body. */
const val jsonContentType = "application/json; charset=utf-8"

/** Reads this JSON as [type]; text that can't be read is logged under [tag] and gives null. */
@JvmName("readJson")
fun <T> String.fromJson(type: TypeToken<T>, tag: String = ""): T? = toObject(type, tag)

fun <T> fromJson(json: String, type: TypeToken<T>, tag: String = ""): T? = json.toObject(type, tag)

inline fun <reified T> String.fromJson(): T? = fromJson(object : TypeToken<T>() {})

/** The JSON under [key] read as [type]; null when it is missing or can't be read. */
fun <T> Bundle.getObject(key: String, type: TypeToken<T>): T? = getString(key)?.fromJson(type, key)

fun <T> Bundle.getUi(key: String, type: TypeToken<T>): T? = getObject(key, type)

fun <T> Bundle.getFromJson(key: String, type: TypeToken<T>): T? = getObject(key, type)

inline fun <reified T> Bundle.getJson(key: String): T? = getObject(key, object : TypeToken<T>() {})

fun <T> Intent.getObjectExtra(key: String, type: TypeToken<T>): T? = getStringExtra(key)?.fromJson(type, key)

inline fun <reified T> Intent.getObjectExtra(key: String): T? = getObjectExtra(key, object : TypeToken<T>() {})

/** The string under [name], or [fallback] when it is missing or null. */
fun JSONObject.jsonString(name: String, fallback: String? = null): String? = optStringOrNull(name, fallback)

fun jsonString(name: String, fallback: String?, obj: JSONObject): String? = obj.optStringOrNull(name, fallback)

fun getStringFromJson(name: String, fallback: String?, obj: JSONObject): String? = obj.optStringOrNull(name, fallback)

/**
 * What [intent] holds, for logs: action, data, type, flags and extras. An intent among the
 * extras is written out too, [depth] counting how deep, up to three levels.
 */
fun intentJson(depth: Int, intent: Intent): JSONObject = JSONObject().apply {
    put("action", intent.action)
    put("data", intent.dataString)
    put("type", intent.type)
    put("flags", intent.flags)
    intent.categories?.let { put("categories", JSONArray(it)) }
    intent.extras?.let { extras ->
        val jo = JSONObject()
        for (key in extras.keySet()) {
            @Suppress("DEPRECATION")
            val value = extras.get(key)
            jo.put(key, if (value is Intent && depth < 3) intentJson(depth + 1, value) else value?.toString())
        }
        put("extras", jo)
    }
}
