package com.dorderio.app.utilities

/**
 * [value] in [unit] ("pt", "in", "mm", "cm" or "px") as pixels at [dpi]; 72 pt at 96 dpi are 96 px.
 * Pixels and unknown units are returned as they are.
 */
fun convertUnit(unit: String, value: Float, dpi: Float): Float = when (unit) {
    "pt" -> value / 72f * dpi
    "in" -> value * dpi
    "mm" -> value / 25.4f * dpi
    "cm" -> value / 2.54f * dpi
    else -> value
}
