/*
 * Maps an image palette to one ARGB colour for a light or dark, muted or vibrant setting: each
 * constant picks a swatch by a numbered choice, then rejects grey for vibrant constants and clamps
 * lightness toward its own side.
 */
package com.dorderio.core.util

import android.graphics.Color.blue
import android.graphics.Color.green
import android.graphics.Color.red
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import kotlin.math.abs

enum class Ambiance(private val light: Boolean, private val saturated: Boolean) {
    LIGHT_MUTED(true, false),
    LIGHT_VIBRANT(true, true),
    DARK_MUTED(false, false),
    DARK_VIBRANT(false, true);

    /**
     * Choices up to 3 run from the constant's own side toward the opposite one: 0 or 1 gives its
     * own side, 2 the middle swatch, 3 the opposite side. Any higher choice sorts all swatches and
     * takes the last for saturated constants, the first otherwise. An empty palette gives null.
     */
    fun pickSwatch(palette: Palette, choice: Int): Int? {
        val swatch: Palette.Swatch? = if (choice <= CHOICES)
            when (this) {
                LIGHT_MUTED -> when {
                    choice < 2 -> palette.lightMutedSwatch
                    choice == 2 -> palette.mutedSwatch
                    else -> palette.darkMutedSwatch
                }
                LIGHT_VIBRANT -> when {
                    choice < 2 -> palette.lightVibrantSwatch
                    choice == 2 -> palette.vibrantSwatch
                    else -> palette.darkVibrantSwatch
                }
                DARK_MUTED -> when {
                    choice < 2 -> palette.darkMutedSwatch
                    choice == 2 -> palette.mutedSwatch
                    else -> palette.lightMutedSwatch
                }
                DARK_VIBRANT -> when {
                    choice < 2 -> palette.darkVibrantSwatch
                    choice == 2 -> palette.vibrantSwatch
                    else -> palette.lightVibrantSwatch
                }
            }
        else
            palette.swatches
                    .takeIf { it.isNotEmpty() }
                    ?.sortedWith(SwatchComparator())
                    ?.let {
                        if (saturated)
                            it.last()
                        else
                            it.first()
                    }

        // A saturated ambiance rejects greyish swatches
        val rgb = (swatch?.rgb ?: return null).takeUnless {
            // Grey test: every pair of channels lies within 15. For example, (120,130,125) differs
            // by at most 10, so a vibrant constant returns null for it.
            saturated && abs(red(it) - green(it)) <= 15 && abs(green(it) - blue(it)) <= 15 && abs(blue(it) - red(it)) <= 15
        } ?: return null

        return swatch.hsl.copyOf().apply {
            while (get(0) < 0f) {
                set(0, get(0) + 360f)
            }

            // Lightness is index 2 of the HSL array: a light constant lifts 0.5 to 0.7, and a dark
            // one lowers 0.6 to 0.4.
            if (light && get(2) < MIN_LIGHTNESS)
                set(2, MIN_LIGHTNESS)
            else if (!light && get(2) > MAX_LIGHTNESS)
                set(2, MAX_LIGHTNESS)
        }.let { ColorUtils.HSLToColor(it) }
    }

    companion object {
        private const val CHOICES = 3
        private const val MIN_LIGHTNESS = 0.7f
        private const val MAX_LIGHTNESS = 0.4f
    }
}
