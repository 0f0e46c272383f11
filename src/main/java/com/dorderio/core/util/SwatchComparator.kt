package com.dorderio.core.util

import androidx.palette.graphics.Palette

/** Orders swatches from the least to the most saturated, then by lightness. */
class SwatchComparator : Comparator<Palette.Swatch> {
    override fun compare(a: Palette.Swatch, b: Palette.Swatch): Int =
        compareValuesBy(a, b, { it.hsl[1] }, { it.hsl[2] })
}
