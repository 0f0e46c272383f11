package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.Scale

/**
 * Simple util to convert between different measurement units
 */
internal object UnitConverter {

    private val toMetersFactors: Map<Scale.UnitTo, Float> = mapOf(
        Scale.UnitTo.IN to 0.025400002f,
        Scale.UnitTo.FT to 0.3048f,
        Scale.UnitTo.YD to 0.9144027f,
        Scale.UnitTo.MI to 1609.344f,
        Scale.UnitTo.MM to 0.001f,
        Scale.UnitTo.CM to 0.01f,
        Scale.UnitTo.M to 1f,
        Scale.UnitTo.KM to 1000f
    )

    private val fromMetersFactors: Map<Scale.UnitTo, Float> = mapOf(
        Scale.UnitTo.IN to 39.3701f,
        Scale.UnitTo.FT to 3.28084f,
        Scale.UnitTo.YD to 1.09361f,
        Scale.UnitTo.MI to 0.0006213712f,
        Scale.UnitTo.MM to 1000f,
        Scale.UnitTo.CM to 100f,
        Scale.UnitTo.M to 1f,
        Scale.UnitTo.KM to 0.001f
    )

    /**
     * Convert the value of from the given unit to the given unit.
     * @param from The unit the value is currently in
     * @param to The unit the value should be converted to
     * @param value The value that should be converted
     * @param isArea Whether this should be treated as an area or length.
     * @return The value converted from [from] to [to].
     */
    fun convert(from: Scale.UnitTo, to: Scale.UnitTo, value: Float, isArea: Boolean): Float {
        // The value is returned unchanged so that no rounding is introduced by the float factors.
        return if (from == to) {
            value
        } else {
            // Throws for any unit missing from either table.
            val factorToMeters = toMetersFactors[from] ?: throw IllegalArgumentException("Unrecognised unit $from")
            val factorFromMeters = fromMetersFactors[to] ?: throw IllegalArgumentException("Unrecognised unit $to")

            val meters = value * factorToMeters
            // Areas apply each factor twice. For example, 2 square feet is 2 × 0.3048 × 0.3048 ≈
            // 0.186 square meters. A length such as 1 inch becomes 1 × 0.0254 × 100 = 2.54
            // centimeters.
            val sqMeters = if (isArea) meters * factorToMeters else meters
            val results = sqMeters * factorFromMeters
            if (isArea) results * factorFromMeters else results
        }
    }
}
