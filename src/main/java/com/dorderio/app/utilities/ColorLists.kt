package com.dorderio.app.utilities

import androidx.annotation.ColorInt
import com.solrelix.dorderio.R
import com.dorderio.core.base.appContext

private const val PREFS_KEY_RECENT_COLORS = "prefsKeyRecentColors"

/** How many recent colours are kept. */
private const val MAX_RECENT_COLORS = 30

/** The program's colour palette (res/values array color_palette), greys first. */
fun colorPalette(): List<Int> {
    val array = appContext.resources.obtainTypedArray(R.array.color_palette)
    try {
        return List(array.length()) { array.getColor(it, 0) }
    } finally {
        array.recycle()
    }
}

/** The colours the user picked last, the latest first; stored in the user's preferences. */
fun recentColors(): List<Int> =
    userPrefs().getString(PREFS_KEY_RECENT_COLORS, null)
        ?.split(',')
        ?.mapNotNull { it.toIntOrNull() }
        .orEmpty()

/** Puts [color] at the front of the recent colours, once, keeping the latest [MAX_RECENT_COLORS]. */
fun addRecentColor(@ColorInt color: Int) {
    val colors = (listOf(color) + recentColors().filter { it != color }).take(MAX_RECENT_COLORS)
    userPrefs().edit().putString(PREFS_KEY_RECENT_COLORS, colors.joinToString(",")).apply()
}
