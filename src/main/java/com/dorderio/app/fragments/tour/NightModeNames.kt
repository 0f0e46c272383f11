package com.dorderio.app.fragments.tour

import androidx.appcompat.app.AppCompatDelegate

/** The name under which the setup sends the user's [mode] of [AppCompatDelegate] as his default UI: "dark", "light" or "system". */
fun nameFromNightMode(mode: Int): String = when (mode) {
    AppCompatDelegate.MODE_NIGHT_YES -> "dark"
    AppCompatDelegate.MODE_NIGHT_NO -> "light"
    else -> "system"
}
