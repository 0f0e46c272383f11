package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import kotlin.math.roundToInt

/**
 * Fills the colour swatch [drawable] with [color]. When [outlineIfSimilar] is set and the colour is
 * hard to tell from [surroundingColor], the swatch gets a thin outline a shade darker than its
 * surroundings, so a white swatch still shows on white. [sizeDp], when given, sets its size.
 */
fun tintDrawable(
    drawable: Drawable,
    @ColorInt color: Int,
    @ColorInt surroundingColor: Int,
    context: Context,
    outlineIfSimilar: Boolean = true,
    sizeDp: Int = 0
) {
    val density = context.resources.displayMetrics.density
    val swatch = drawable.mutate()
    if (swatch is GradientDrawable) {
        swatch.setColor(color)
        val similar = ColorUtils.calculateContrast(ColorUtils.setAlphaComponent(color, 255), ColorUtils.setAlphaComponent(surroundingColor, 255)) < 1.2
        if (outlineIfSimilar && similar)
            swatch.setStroke(density.roundToInt().coerceAtLeast(1), ColorUtils.blendARGB(surroundingColor, Color.BLACK, 0.2f))
        else
            swatch.setStroke(0, Color.TRANSPARENT)
        if (sizeDp > 0)
            swatch.setSize((sizeDp * density).roundToInt(), (sizeDp * density).roundToInt())
    } else {
        DrawableCompat.setTint(swatch, color)
    }
}
