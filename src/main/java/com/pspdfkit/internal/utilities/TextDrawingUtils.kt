/*
 * Finds the largest font size in an ascending candidate array at which text fits a width and
 * height limit, using binary search. Each probe sets the size on a copied paint, lays the text out
 * at the limit width through createStaticLayout, and measures its width and height to narrow the
 * bounds.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Paint
import android.os.Build
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.max
import kotlin.math.min

/**
 * Candidate font sizes, in ascending order.
 */
@JvmField
val FONT_SIZES = floatArrayOf(
    1f, 2f, 3f, 4f, 6f, 8f, 9f, 10f, 12f, 14f, 16f, 18f, 20f, 25f, 30f, 35f, 40f,
    45f, 50f, 55f, 60f, 70f, 80f, 90f, 100f, 110f, 120f, 130f, 144f
)

/**
 * Returns 0 for a non-positive limit; otherwise, unless isSizeToFit is set, the result is never
 * smaller than fontSizes[3], even when no size fits.
 */
@JvmOverloads
fun findFontSize(
    text: String,
    paint: Paint,
    maxWidth: Float,
    maxHeight: Float,
    isMultiLine: Boolean = false,
    isSizeToFit: Boolean = false,
    useSmallerFontsForMultiline: Boolean = true,
    fontSizes: FloatArray = FONT_SIZES
): Float {
    // Can't find a font size for impossible maxWidth or maxHeight.
    if (maxWidth <= 0f || maxHeight <= 0f) {
        return 0f
    }
    var useMultiline = isMultiLine

    // Let's trim the list for multi-line text.
    val len = if (useMultiline && useSmallerFontsForMultiline) fontSizes.size / 4 else fontSizes.size
    var lo = 0
    var hi = len - 1
    var mid = len / 2
    var bestIndex = lo
    val textPaint = TextPaint(paint)
    while (lo <= hi) {
        textPaint.textSize = fontSizes[mid]
        val staticLayout = createStaticLayout(text, textPaint, maxWidth)
        val boundingWidth: Float =
            if (useMultiline) {
                // Multi-line width is the widest wrapped line, capped at maxWidth.
                val lineWidths = (0 until staticLayout.lineCount).map { staticLayout.getLineWidth(it) }.maxOrNull()!!
                min(maxWidth, lineWidths)
            } else {
                // Single-line width is the unwrapped text width, so wrapping never helps it fit.
                Layout.getDesiredWidth(text, textPaint)
            }
        val boring = BoringLayout.isBoring(text, textPaint)
        // This optimization should only be used for single line text, as it's much faster.
        val height =
            if (useMultiline || boring == null) {
                staticLayout.height
            } else {
                BoringLayout(text, textPaint, maxWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 1f, boring, false).run { height }
            }
        when {
            // We skip next middle from here as we checked it.
            boundingWidth > maxWidth || height > maxHeight -> {
                // Example with 29 sizes: the first probe is index 14 (30f); if it is too big, hi
                // becomes 13 and the next probe is index 6 (9f).
                hi = mid - 1
                mid = (lo + hi) / 2
            }
            else -> {
                lo = mid + 1
                // Each fitting probe is larger than the previous fitting one.
                bestIndex = mid
                // We skip the previous middle from here as we checked it.
                mid = (lo + hi) / 2
            }
        }
    }
    val sizeFont = if (isSizeToFit) fontSizes[bestIndex] else fontSizes[max(bestIndex, 3)]
    return sizeFont
}

/**
 * Uses the builder on API 23 and later, the deprecated constructor before; the width is truncated
 * to an Int.
 */
private fun createStaticLayout(text: String, textPaint: Paint, maxWidth: Float): StaticLayout {
    val staticLayout =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(
                text,
                0,
                text.length,
                TextPaint(textPaint),
                maxWidth.toInt()
            ).build()
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(
                text,
                0,
                text.length,
                TextPaint(textPaint),
                maxWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                false
            )
        }
    return staticLayout
}
