package com.dorderio.app.fragments

import android.content.SharedPreferences

/** Writes single settings into the preferences that screens keep. */
object PrefsWriter {
    /** Stores [value] under [key] in [prefs]. */
    fun putString(key: String, value: String, prefs: SharedPreferences) = prefs.edit().putString(key, value).apply()

    /** Drops the setting [prefix] + [key] from [prefs]. */
    fun removeKey(prefix: String, key: String, prefs: SharedPreferences) = prefs.edit().remove(prefix + key).apply()
}
