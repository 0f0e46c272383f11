/*
 * Keeps the set of measurable annotation types and formats measurement numbers for display.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.AnnotationType
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.EnumSet

object MeasurementFormatter {

    internal val annotationTypes: EnumSet<AnnotationType> = EnumSet.of(
        AnnotationType.LINE,
        AnnotationType.POLYLINE,
        AnnotationType.POLYGON,
        AnnotationType.CIRCLE,
        AnnotationType.SQUARE,
    )

    /**
     * Shows at most five fraction digits and drops trailing zeros, so 2.0 prints as 2.
     */
    private val decimalFormat = DecimalFormat("#.#####")

    init {
        // Ties round up, away from zero, instead of using DecimalFormat's default half-even
        // rounding.
        decimalFormat.roundingMode = RoundingMode.HALF_UP
    }

    @JvmStatic
    fun format(value: Float): String {
        return decimalFormat.format(value)
    }
}
