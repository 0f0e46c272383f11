/*
 * Bundles a scale, a precision, a measurement mode and an optional secondary unit, and exposes the
 * first two through the ScaleAndPrecision getters.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.ScaleAndPrecision
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit

data class MeasurementProperties(
    val measurementScale: Scale,
    val measurementPrecision: MeasurementPrecision,
    val mode: MeasurementMode,
    val secondaryUnit: SecondaryMeasurementUnit?,
) : ScaleAndPrecision() {

    /**
     * These overrides let the object be passed wherever a ScaleAndPrecision is expected, returning
     * the constructor values.
     */
    override fun getScale(): Scale = measurementScale

    override fun getPrecision(): MeasurementPrecision = measurementPrecision
}
