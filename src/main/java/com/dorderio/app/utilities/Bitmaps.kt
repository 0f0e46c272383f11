package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Matrix

/** This bitmap scaled (filtered) to [width] x [height] pixels. */
fun Bitmap.scaled(width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(this, width, height, true)

/**
 * This bitmap turned clockwise by [degrees] (0, 90, 180 or 270, as an image's orientation gives it) and then
 * mirrored left to right ([flipHorizontally]) and top to bottom ([flipVertically]).
 */
fun Bitmap.rotatedAndFlipped(degrees: Int, flipHorizontally: Boolean, flipVertically: Boolean): Bitmap {
    if (degrees % 360 == 0 && !flipHorizontally && !flipVertically) return this
    val matrix = Matrix().apply {
        postRotate(degrees.toFloat())
        postScale(if (flipHorizontally) -1f else 1f, if (flipVertically) -1f else 1f)
    }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
