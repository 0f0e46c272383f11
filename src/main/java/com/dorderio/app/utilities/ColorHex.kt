package com.dorderio.app.utilities

import androidx.annotation.ColorInt

/** The "#RRGGBB" form of [color]; its alpha is left out. 0xFF336699 gives "#336699". */
fun colorToHex(@ColorInt color: Int) = com.dorderio.core.base.colorToHex(color)

fun colorHex(@ColorInt color: Int) = colorToHex(color)

/**
 * Rounds an HSV triple as Color.colorToHSV gives it (hue 0..360, saturation and value 0..1) to
 * whole numbers: the hue in degrees, saturation and value in percent.
 */
fun hsvToIntArray(hsv: FloatArray) = intArrayOf(
    Math.round(hsv[0]),
    Math.round(hsv[1] * 100),
    Math.round(hsv[2] * 100)
)
