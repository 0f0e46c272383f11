package com.dorderio.app.model

/**
 * Distances from the four edges of a page, in [units] ("cm", "mm", "in", ...): the bleed or slug
 * of a print.
 */
data class Margins(
    val left: Double,
    val top: Double,
    val right: Double,
    val bottom: Double,
    val units: String
)
