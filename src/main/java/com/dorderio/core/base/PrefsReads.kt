package com.dorderio.core.base

import android.content.SharedPreferences
import android.util.Log
import com.dorderio.core.util.L
import com.google.gson.reflect.TypeToken

/** The flag under [key], false when unset. */
fun SharedPreferences.getFlag(key: String): Boolean = getBoolean(key, false)

fun SharedPreferences.getBoolean(key: String): Boolean = getBoolean(key, false)

@JvmName("getBooleanOf")
fun getBoolean(prefs: SharedPreferences, key: String): Boolean = prefs.getBoolean(key, false)

fun SharedPreferences.getStringValue(key: String): String? = getString(key, null)

fun editor(prefs: SharedPreferences): SharedPreferences.Editor = prefs.edit()

/** The JSON under [key] read as [type]; null when unset or when it can't be read, which is logged. */
fun <T> SharedPreferences.getObject(key: String, type: TypeToken<T>): T? {
    val json = getString(key, null) ?: return null
    return try {
        gson.fromJson(json, type)
    } catch (e: RuntimeException) {
        L.log(Log.WARN, Exception("Cannot read $key from prefs", e))
        null
    }
}

/** The JSON under [key], or [default] when unset, read as [T]. */
inline fun <reified T> SharedPreferences.getObject(key: String, default: String): T = readJson(key, default)
