package com.dorderio.core.base

import android.content.SharedPreferences
import androidx.annotation.StringRes

/** The editor of these prefs. */
fun SharedPreferences.editor(): SharedPreferences.Editor = edit()

fun SharedPreferences.setString(key: String, value: String?) = edit().putString(key, value).apply()

/** Stores [value] under the key named by the string resource [key]. */
fun SharedPreferences.setString(@StringRes key: Int, value: String?) = setString(string(key), value)

/** The string under the key named by the string resource [key]; [default] when none is stored. */
fun SharedPreferences.getString(@StringRes key: Int, default: String): String = getString(string(key), default) ?: default

fun SharedPreferences.setStringSet(key: String, value: Set<String>) = edit().putStringSet(key, value).apply()

/** Stores [value] under [key], as prefs[key] = value. */
operator fun SharedPreferences.set(key: String, value: String?) = edit().putString(key, value).apply()
