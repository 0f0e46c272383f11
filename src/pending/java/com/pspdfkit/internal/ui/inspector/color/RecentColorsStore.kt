package com.pspdfkit.internal.ui.inspector.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Stores recently used colors.
 */
internal class RecentColorsStore(private val context: Context) {

    private val preferences = PSPDFKitPreferences.get(context)

    /**
     * Returns the list of recent colors.
     */
    fun getRecentColors(): List<@ColorInt Int> {
        return preferences.recentlyUsedColors
    }

    /**
     * Adds a color to the list of recent colors.
     */
    fun addRecentColor(@ColorInt color: Int) {
        // Don't add transparent colors.
        if (Color.alpha(color) == 0) {
            // Fully transparent colors are never recorded, whatever their RGB part.
            return
        }

        val recentColors = preferences.recentlyUsedColors
        // If the color is already there, delete it.
        if (recentColors.contains(color)) {
            // Removing first means a reused color moves to the front instead of being listed
            // twice.
            recentColors.remove(color)
        }
        // Add the new color to the top of the list.
        recentColors.add(0, color)

        // Keep only the most recent colors.
        while (recentColors.size > MAX_RECENT_COLORS) {
            // Drops the oldest entries from the end, so at most MAX_RECENT_COLORS remain.
            recentColors.removeAt(recentColors.size - 1)
        }

        // The list is assigned back so the stored preference holds the change.
        preferences.recentlyUsedColors = recentColors
    }

    companion object {
        private const val MAX_RECENT_COLORS = 18
    }
}
