package com.dorderio.app.utilities

/** True once a purchase has unlocked the pro features on this device (kept under "prefsKeyProUnlocked" in the default prefs). */
val isProUnlocked: Boolean get() = defaultPrefs.getBoolean("prefsKeyProUnlocked", false)
