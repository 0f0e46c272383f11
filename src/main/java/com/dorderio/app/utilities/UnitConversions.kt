package com.dorderio.app.utilities

/** The dpi at which designs are measured in pixels. */
private const val DESIGN_DPI = 96f

/** [value] in [unit] ("pt", "in", "mm", "cm" or "px") as pixels at [dpi]. */
fun toPixels(value: Float, unit: String, dpi: Float): Float = convertUnit(unit, value, dpi)

/** This length in [unit] as design pixels (96 dpi): 72 pt are 96 px. */
fun Float.toPx(unit: String): Float = convertUnit(unit, this, DESIGN_DPI)

/** This length in design pixels (96 dpi) in [unit]: 96 px are 72 pt. */
fun Float.pxTo(unit: String): Float = this / convertUnit(unit, 1f, DESIGN_DPI)
