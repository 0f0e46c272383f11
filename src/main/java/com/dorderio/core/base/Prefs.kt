package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes

/** Preferences of the given name, or the program's default ones for null. */
fun prefs(name: String? = null): SharedPreferences =
    appContext.getSharedPreferences(name ?: "${appContext.packageName}_preferences", Context.MODE_PRIVATE)

fun defaultPrefs(): SharedPreferences = prefs(null)

/** The signed-in user's preferences, named by [CoreConfig.prefsNameProvider]. */
fun preferences(name: String? = CoreConfig.prefsNameProvider()): SharedPreferences = prefs(name)

fun putPref(prefs: SharedPreferences, key: String, value: Any?) = Prefs.put(prefs, key, value)

fun setPref(prefs: SharedPreferences, key: String, value: Any?) = Prefs.put(prefs, key, value)

fun putBooleanPref(prefs: SharedPreferences, @StringRes key: Int, value: Boolean) = Prefs.put(prefs, string(key), value)

fun getBooleanPref(prefs: SharedPreferences, @StringRes key: Int, default: Boolean) = prefs.getBoolean(string(key), default)

/** Reads and writes values in SharedPreferences; each write is applied at once. */
object Prefs {
    @JvmStatic
    fun get(name: String?) = prefs(name)

    fun sharedPrefs(name: String?) = prefs(name)

    fun sharedPreferences(name: String?) = prefs(name)

    fun preferences(name: String?) = prefs(name)

    /** Stores [value] by its type; null removes the key, and a type that preferences lack is kept as its text. */
    @JvmStatic
    fun put(prefs: SharedPreferences, key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Set<*> -> editor.putStringSet(key, value.mapTo(HashSet()) { it.toString() })
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun remove(prefs: SharedPreferences, key: String) = prefs.edit().remove(key).apply()

    @JvmStatic
    fun getString(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    fun putString(prefs: SharedPreferences, key: String, value: String?) = put(prefs, key, value)

    fun getBoolean(prefs: SharedPreferences, key: String) = prefs.getBoolean(key, false)

    fun putBoolean(prefs: SharedPreferences, key: String, value: Boolean) = put(prefs, key, value)

    fun setFlag(prefs: SharedPreferences, key: String) = put(prefs, key, true)

    fun putInt(prefs: SharedPreferences, key: String, value: Int) = put(prefs, key, value)

    fun getLong(prefs: SharedPreferences, key: String) = prefs.getLong(key, 0L)

    /** A copy of the stored set, empty when there is none. */
    fun getStringSet(prefs: SharedPreferences, key: String): Set<String> = prefs.getStringSet(key, null)?.toSet() ?: emptySet()

    fun stringSet(prefs: SharedPreferences, key: String) = getStringSet(prefs, key)

    /** A double stored as a number or as its text; [default] when absent or unreadable. */
    fun getDouble(prefs: SharedPreferences, key: String, default: Double): Double =
        when (val value = prefs.all[key]) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull() ?: default
            else -> default
        }

    /** The signed-in user's own prefs (see [preferences]). */
    @JvmStatic
    fun userPrefs(): SharedPreferences = com.dorderio.core.base.preferences()

    /** The string under [key]; empty when none is stored. */
    @JvmStatic
    fun read(prefs: SharedPreferences, key: String): String = prefString(prefs, key)

    /** Keeps [value] as JSON under [key]; a null [value] keeps [fallback]'s JSON, or removes the key. */
    fun putJson(prefs: SharedPreferences, key: String, value: Any?, fallback: Any?) {
        val json = (value ?: fallback)?.let { plainGson.toJson(it) }
        if (json == null) remove(prefs, key) else put(prefs, key, json)
    }
}

/** The string kept in [prefs] under [key]; empty when none is kept. */
fun prefString(prefs: SharedPreferences, key: String): String = prefs.getString(key, null) ?: ""
