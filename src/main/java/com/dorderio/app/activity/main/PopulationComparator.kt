/*
 * Orders palette swatches by population, largest first, because the arguments to compareValues are
 * swapped.
 */
package com.dorderio.app.activity.main

import androidx.palette.graphics.Palette

import java.util.Comparator

object PopulationComparator : Comparator<Palette.Swatch> {
    override fun compare(lhs: Palette.Swatch, rhs: Palette.Swatch) = compareValues(rhs.population, lhs.population)
}
