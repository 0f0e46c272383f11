package com.dorderio.app.utilities

/** True once a purchase has unlocked the pro features on this device (kept under "prefsKeyProUnlocked" in the default prefs). */
val isProUnlocked: Boolean get() = defaultPrefs.getBoolean("prefsKeyProUnlocked", false)

/** Unlocks the pro features on this device and tells the open screens ("cmdNotifyProUnlocked"). */
fun unlockPro() {
    defaultPrefs.edit().putBoolean("prefsKeyProUnlocked", true).apply()
    com.dorderio.app.model.CommandEvent("cmdNotifyProUnlocked").post()
}
