package com.pspdfkit.internal.ui.inspector.color

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Builds two rows of itemsPerRowToGenerate colors each, the first varying lightness and the second
 * varying hue.
 */
internal class ColorPaletteGenerator {

    /**
     * Generates a palette of colors based on the provided color.
     *
     * @param sourceColor The base color to generate the palette from
     * @param itemsPerRowToGenerate Number of items per row in the palette grid
     */
    fun generatePalette(
        @ColorInt sourceColor: Int,
        itemsPerRowToGenerate: Int,
    ): List<Int> {
        // Convert source color to HSL
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(sourceColor, hsl)

        // If the source color is grayscale, we'll need to handle it differently
        val isGrayscale = hsl[1] == 0f

        if (isGrayscale) {
            // Grayscale gets one row from black to white, since changing the hue has no effect at
            // zero saturation.
            return generateGrayscalePalette(itemsPerRowToGenerate)
        }

        val colors = mutableListOf<Int>()

        // Generate colors with varying lightness (brightness) in the first row.
        var startLightness = hsl[2]
        if (startLightness <= 0.1f || startLightness >= 0.9f) {
            // Sources that are near black or near white use 0.5 instead, so both halves of the
            // lightness ramp have room.
            startLightness = 0.5f
        }

        val endLightness = 0.9f
        val startToMidCount = itemsPerRowToGenerate / 2
        val midToEndCount = itemsPerRowToGenerate - startToMidCount - 1
        // With 6 items and lightness 0.5, three steps of 0.133 go from 0.1 to 0.5, then two steps
        // of 0.2 reach 0.9.
        val startToMidStep = (startLightness - 0.1f) / startToMidCount
        val midToEndStep = (endLightness - startLightness) / midToEndCount
        var currentLightness = 0.1f
        for (i in 0 until itemsPerRowToGenerate) {
            val paletteColor = hsl.copyOf()
            paletteColor[2] = currentLightness // Now we step linearly using two different steps.
            colors.add(ColorUtils.HSLToColor(paletteColor))
            currentLightness += if (i < startToMidCount) startToMidStep else midToEndStep
        }

        // Generate colors with varying hue (color) in the second row.
        val baseHue = hsl[0]
        // Hues start 80 degrees below the source hue and advance in equal steps across a 160
        // degree span.
        val hueOffset = 160f / itemsPerRowToGenerate
        var currentHue = baseHue - 80f
        for (i in 0 until itemsPerRowToGenerate) {
            val paletteColor = hsl.copyOf()
            // Adding 360 before the modulo keeps negative hues in range, so a hue of -50 becomes
            // 310.
            paletteColor[0] = (currentHue + 360f) % 360f
            colors.add(ColorUtils.HSLToColor(paletteColor))
            currentHue += hueOffset
        }

        return colors
    }

    /**
     * Generate a palette of grayscale colors for when the source color is grayscale.
     */
    private fun generateGrayscalePalette(itemsPerRowToGenerate: Int): List<Int> {
        val colors = mutableListOf<Int>()
        // Dividing by n - 1 makes the last swatch pure white; 5 items give 0, 0.25, 0.5, 0.75 and
        // 1.
        val step = 1f / (itemsPerRowToGenerate - 1)

        var currentLightness = 0f
        for (i in 0 until itemsPerRowToGenerate) {
            val gray = FloatArray(3)
            gray[2] = currentLightness // Only vary the lightness
            colors.add(ColorUtils.HSLToColor(gray))
            currentLightness += step
        }

        return colors
    }
}
