package com.dorderio.app.utilities

import androidx.annotation.ColorInt

/** This HSV triple (hue 0..360, saturation and value 0..1) in whole numbers: degrees and percents. */
fun FloatArray.toHsvInts(): IntArray = hsvToIntArray(this)

/** This color's "#RRGGBB" code. */
fun @receiver:ColorInt Int.toColorCode(): String = colorToHex(this)
