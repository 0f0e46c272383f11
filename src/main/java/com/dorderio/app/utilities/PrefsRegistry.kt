package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's named prefs files: a file can be made an alias of another (a library's prefs kept with
 * the signed-in user's), and each user's prefs are found by the user's id.
 */
object PrefsRegistry {
    private val aliases = ConcurrentHashMap<String, String>()

    /** Makes the prefs file [name] an alias of [target]: [init] moves what it holds into [target]. */
    fun alias(name: String, target: String) {
        aliases[name] = target
    }

    /** Moves the values of each aliased file into its target file, leaving the alias empty. */
    fun init(context: Context) {
        for ((name, target) in aliases) {
            if (name == target) continue
            val from = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            val values = from.all
            if (values.isEmpty()) continue
            val editor = context.getSharedPreferences(target, Context.MODE_PRIVATE).edit()
            for ((key, value) in values) {
                @Suppress("UNCHECKED_CAST")
                when (value) {
                    is String -> editor.putString(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    is Set<*> -> editor.putStringSet(key, value as Set<String>)
                }
            }
            editor.apply()
            from.edit().clear().apply()
        }
    }

    /**
     * The prefs of the user [userId] (as [userPrefsName] names them for the signed-in user); with
     * [followAliases], a file aliased under that name is given instead.
     */
    fun forUser(context: Context, userId: String, followAliases: Boolean): SharedPreferences {
        val name = "userPrefs_$userId"
        val resolved = if (followAliases) aliases[name] ?: name else name
        return context.getSharedPreferences(resolved, Context.MODE_PRIVATE)
    }
}
