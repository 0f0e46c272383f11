package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Size
import kotlin.math.abs
import kotlin.math.ln

/** Whether the template picker opens as the grid of templates (config "grid_templates") rather than the list. */
val on: Boolean get() = Dorderio.settings()?.optBoolean("grid_templates", false) == true

/**
 * The formats of [available] that a design of [size] is best resized to, best first: those whose
 * sides are nearest to its proportions, then nearest to its area. Formats without a size come last.
 */
fun recommendedFormatForResize(size: Size, available: List<LayoutFormat>): List<LayoutFormat> {
    if (size.width <= 0f || size.height <= 0f) return available
    val ratio = ln(size.width / size.height.toDouble())
    val area = size.width.toDouble() * size.height
    return available.sortedWith(compareBy<LayoutFormat> { it.width <= 0f || it.height <= 0f }
        .thenBy { if (it.width > 0f && it.height > 0f) abs(ln(it.width / it.height.toDouble()) - ratio) else 0.0 }
        .thenBy { abs(ln((it.width.toDouble() * it.height).coerceAtLeast(1.0) / area)) })
}
