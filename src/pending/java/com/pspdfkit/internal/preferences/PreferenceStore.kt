/*
 * Opens a private SharedPreferences file by the given name and exposes typed getters, each run
 * through StrictModeUtils so disk-read StrictMode violations are ignored. getAll, edit and
 * contains call the preferences directly, without that wrapper.
 */
package com.pspdfkit.internal.preferences

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.internal.utilities.StrictModeUtils

/**
 * Simple wrapper around [SharedPreferences] to disable disk reading strict mode violation checks.
 */
@Suppress("unused")
internal class PreferenceStore(context: Context, name: String) {

    /**
     * Opening the file uses the same wrapper as the reads, so construction is covered too.
     */
    private val preferences: SharedPreferences = StrictModeUtils.ignoreDiskReadsStrictModeViolation { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getBoolean(key, defaultValue) }
    }

    fun getAll(): Map<String, *> {
        return preferences.all
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getInt(key, defaultValue) }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getFloat(key, defaultValue) }
    }

    /**
     * A null default makes a missing key return null.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getString(key, defaultValue) }
    }

    /**
     * Changes made through the returned Editor are stored only after commit or apply.
     */
    fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }

    fun contains(key: String): Boolean {
        return preferences.contains(key)
    }
}
