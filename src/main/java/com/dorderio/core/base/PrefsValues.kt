/*
 * Extension helpers that write single values or JSON to SharedPreferences and read them back with
 * defaults. Every write opens its own editor and applies it, so two calls in a row are two
 * separate commits. `put` picks the typed setter by runtime type and rejects types it has no case
 * for. `putObject` and `readJson` both go through the mutable program-wide `gson`, so they use
 * whatever adapters it holds at call time.
 */
package com.dorderio.core.base

import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

fun SharedPreferences.removeKey(key: String) = edit().remove(key).apply()

fun SharedPreferences.putString(key: String, value: String?) = edit().putString(key, value).apply()

fun SharedPreferences.storeString(key: String, value: String?) = putString(key, value)

fun SharedPreferences.putInt(key: String, value: Int) = edit().putInt(key, value).apply()

/**
 * The JVM name keeps this from clashing with the `putInt` extension, which compiles to the same
 * static signature in this file.
 */
@JvmName("putIntIn")
fun putInt(prefs: SharedPreferences, key: String, value: Int) = prefs.putInt(key, value)

fun SharedPreferences.putLong(key: String, value: Long) = edit().putLong(key, value).apply()

fun SharedPreferences.setLong(key: String, value: Long) = putLong(key, value)

fun SharedPreferences.storeLong(key: String, value: Long) = putLong(key, value)

fun SharedPreferences.putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun SharedPreferences.setBoolean(key: String, value: Boolean) = putBoolean(key, value)

fun SharedPreferences.putFlag(key: String, value: Boolean) = putBoolean(key, value)

fun SharedPreferences.setFlag(key: String, value: Boolean) = putBoolean(key, value)

/** Stores [value] under [key] as the kind of value it is; null removes the key. */
fun SharedPreferences.put(key: String, value: Any?) {
    val editor = edit()
    @Suppress("UNCHECKED_CAST")
    when (value) {
        null -> editor.remove(key)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is String -> editor.putString(key, value)
        is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toSet())
        else -> throw IllegalArgumentException("${value.javaClass.name} can't be stored in prefs")
    }
    // `apply` updates the in-memory values at once and writes to disk in the background, with no
    // result to check.
    editor.apply()
}

/** Stores [value] under [key] as JSON, written as [type] when given; null removes the key. */
fun SharedPreferences.putObject(key: String, value: Any?, type: Type? = null) =
    if (value == null) removeKey(key)
    else putString(key, if (type != null) gson.toJson(value, type) else gson.toJson(value))

/**
 * A stored 0 and an absent key both read as 0.
 */
fun SharedPreferences.longValue(key: String): Long = getLong(key, 0L)

/**
 * Returns an empty string for an absent key, so it never returns null.
 */
fun SharedPreferences.stringValue(key: String): String = getString(key, null).orEmpty()

fun SharedPreferences.readString(key: String): String? = getString(key, null)

fun SharedPreferences.stringSet(key: String): Set<String> = getStringSet(key, null).orEmpty()

/** The JSON under [key], or [default] when there is none, read as [T]. */
inline fun <reified T> SharedPreferences.readJson(key: String, default: String): T =
    gson.fromJson(getString(key, null) ?: default, object : TypeToken<T>() {}.type)

/** The number kept under [key] in [prefs]; 0 when none is. */
fun getInt(prefs: SharedPreferences, key: String): Int = prefs.getInt(key, 0)
