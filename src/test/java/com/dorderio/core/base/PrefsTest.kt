/*
 * Checks that Prefs stores a double, a string set and a flag in the preferences file whose name
 * CoreConfig.prefsNameProvider returns, and not in the default file. It also checks that putting
 * null removes a key.
 */
package com.dorderio.core.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    @Test
    fun userValuesPersistByTypeInThePrefsTheProviderNames() {
        appContext = RuntimeEnvironment.getApplication()
        CoreConfig.prefsNameProvider = { "userPrefs_7" }
        Prefs.put(preferences(), "price", 4.95)
        Prefs.put(preferences(), "ids", setOf("a"))
        Prefs.setFlag(preferences(), "rated")

        // The same file is opened directly by name, so the reads below don't go through
        // preferences().
        val stored = appContext.getSharedPreferences("userPrefs_7", 0)
        assertEquals(4.95, Prefs.getDouble(stored, "price", 0.0), 0.0)
        assertEquals(setOf("a"), Prefs.getStringSet(stored, "ids"))
        assertTrue(stored.getBoolean("rated", false))
        assertFalse(defaultPrefs().contains("rated"))

        Prefs.put(stored, "price", null)
        assertFalse(stored.contains("price"))
        // Resets the provider so later tests don't write into this file. The reset is skipped if
        // an assertion above fails first.
        CoreConfig.prefsNameProvider = { null }
    }
}
