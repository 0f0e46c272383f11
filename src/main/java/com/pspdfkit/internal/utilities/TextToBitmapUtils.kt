package com.pspdfkit.internal.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.annotation.FloatRange

/**
 * Renders text to a bitmap for use in drawing operations.
 *
 * @param text The text to render.
 * @param textSize The text size of the text.
 * @param textColor The text color of the text.
 * @param font The typeface filled as font for the text.
 * @param textAlpha The alpha value to apply to the text.
 */
fun renderTextToBitmap(
    text: String,
    textSize: Float,
    textColor: Int,
    font: Typeface,
    @FloatRange(from = 0.0, to = 1.0) textAlpha: Float
): Bitmap {
    // The range is inclusive, so 0 and 1 are accepted.
    if (textAlpha !in 0f..1f) {
        throw IllegalArgumentException("TextToBitmapUtils: Text alpha must be between 0 and 1.")
    }

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        setTextSize(textSize)
        setColor(textColor)
        setTypeface(font)
        // Set after setColor, so this overrides the color's alpha. For example, 0.5 gives 127 by
        // truncation.
        setAlpha((textAlpha * 255).toInt())
    }

    // ascent() is negative, so drawing at this y puts the glyph tops at 0.
    val baseline = -paint.ascent()

    val textWidth = paint.measureText(text)
    val textHeight = baseline + paint.descent()

    // Adding 0.5 rounds to the nearest pixel. Empty text gives width 0, which createBitmap
    // rejects.
    val bitmap = Bitmap.createBitmap(
        (textWidth + 0.5f).toInt(),
        (textHeight + 0.5f).toInt(),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    canvas.drawText(text, 0f, baseline, paint)

    return bitmap
}
