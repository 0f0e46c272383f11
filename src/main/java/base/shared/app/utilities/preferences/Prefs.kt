package base.shared.app.utilities.preferences

import android.content.SharedPreferences

/** The sign-in screens' prefs helpers: the signed-in user's own prefs, read and written by key. */
object Prefs {
    @JvmStatic
    fun userPrefs(): SharedPreferences = com.dorderio.app.utilities.userPrefs

    @JvmStatic
    fun put(prefs: SharedPreferences, key: String, value: Any?) = com.dorderio.core.base.Prefs.put(prefs, key, value)

    @JvmStatic
    fun remove(prefs: SharedPreferences, key: String) = com.dorderio.core.base.Prefs.remove(prefs, key)

    /** The string under [key]; empty when none is stored. */
    @JvmStatic
    fun read(prefs: SharedPreferences, key: String): String = prefs.getString(key, null).orEmpty()
}
