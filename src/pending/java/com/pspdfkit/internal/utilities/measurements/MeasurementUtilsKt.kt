/*
 * Turns point lists or ellipse dimensions into a labelled measurement. The scale is converted to
 * native form, a native calculator computes the value, and MeasurementLabelBuilder makes the
 * label. View-space points are first mapped to PDF points and then take the same path. The mode
 * chooses between distance and area, and annotation types map to modes. Small helpers build unit
 * suffixes and copy a Scale with one field replaced.
 */
package com.pspdfkit.internal.utilities.measurements

import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementMode.AREA
import com.pspdfkit.annotations.measurements.MeasurementMode.DISTANCE
import com.pspdfkit.annotations.measurements.MeasurementMode.PERIMETER
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitFrom
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.internal.core.NativeAnnotationConverter
import com.pspdfkit.internal.jni.NativeMeasurementCalculator
import com.pspdfkit.internal.utilities.CollectionUtils
import com.pspdfkit.internal.utilities.MatrixUtils
import kotlin.math.abs

/**
 * Delegates to buildUnitLabel, so a null receiver gets the plain unit suffix without the squared
 * sign.
 */
internal fun MeasurementMode?.getUnitLabel(to: UnitTo?): String =
    buildUnitLabel(this, to)

internal fun calculateMeasurement(
    measurementProperties: MeasurementProperties,
    pdfPoints: List<PointF>,
): MeasurementLabelValue? {
    // With no points there is nothing to measure, so callers get null rather than a zero value.
    if (pdfPoints.isEmpty()) return null

    val scale = measurementProperties.scale

    // The native calls receive this ArrayList copy, not the caller's list.
    val pdfPointsCopy = CollectionUtils.toArrayList(pdfPoints)
    val nativeScale = NativeAnnotationConverter.toNativeMeasurementScale(scale)
    // DISTANCE and PERIMETER share the same distance call. A NaN result becomes 0 before it is
    // narrowed to Float.
    val measurement = when (measurementProperties.mode) {
        DISTANCE, PERIMETER -> NativeMeasurementCalculator.getMeasurementDistance(
            pdfPointsCopy,
            nativeScale,
        )
        AREA -> NativeMeasurementCalculator.getMeasurementArea(pdfPointsCopy, nativeScale)
    }.let { if (it.isNaN()) 0.0 else it }.toFloat()

    return MeasurementLabelValue(
        MeasurementLabelBuilder.buildLabel(measurementProperties, measurement),
        measurement,
    )
}

private fun buildUnitLabel(mode: MeasurementMode?, unit: UnitTo?): String {
    // A thin space separates the value from the unit.
    return when (mode) {
        // For AREA the unit string gets a superscript two, so a unit shown as m becomes a thin
        // space followed by m².
        AREA -> "\u2009${unit}\u00B2"
        else -> "\u2009${unit}"
    }
}

internal fun calculateMeasurementFromViewPoints(
    measurementProperties: MeasurementProperties,
    pageScale: Float,
    viewPoints: List<PointF>,
    viewPointsToPdfPointsTransformationMatrix: Matrix,
): MeasurementLabelValue? {
    if (viewPoints.isEmpty()) return null

    // Builds a new list in the same order as viewPoints, with one PDF point for each view point.
    val pdfPoints = ArrayList<PointF>().apply {
        viewPoints.forEach {
            // Convert each view point to a PDF point, taking the page scale into account.
            val pdfPoint = MatrixUtils.getUnscaledViewPointAsPdfPoint(
                it,
                viewPointsToPdfPointsTransformationMatrix,
                pageScale,
            )
            add(pdfPoint)
        }
    }

    return calculateMeasurement(measurementProperties, pdfPoints)
}

internal fun calculateCircularArea(
    measurementProperties: MeasurementProperties,
    width: Float,
    height: Float,
): MeasurementLabelValue {
    val scale = measurementProperties.scale
    // Width and height are made non-negative first, so a width of -4 is measured as 4.
    val value = NativeMeasurementCalculator.getMeasurementCircularArea(
        abs(width.toDouble()),
        abs(height.toDouble()),
        NativeAnnotationConverter.toNativeMeasurementScale(scale),
    ).toFloat()

    return MeasurementLabelValue(
        MeasurementLabelBuilder.buildLabel(measurementProperties, value),
        value,
    )
}

/**
 * Only SQUARE and CIRCLE count here, although POLYGON also maps to AREA below.
 */
internal fun isAreaAnnotationType(annotationType: AnnotationType) =
    annotationType == AnnotationType.SQUARE || annotationType == AnnotationType.CIRCLE

/**
 * Types outside the five measurable ones return null.
 */
internal fun getMeasurementModeForAnnotation(annotationType: AnnotationType) = when (annotationType) {
    AnnotationType.LINE -> DISTANCE
    AnnotationType.POLYLINE -> PERIMETER
    AnnotationType.POLYGON -> AREA
    AnnotationType.CIRCLE -> AREA
    AnnotationType.SQUARE -> AREA
    else -> null
}

/**
 * Each with-helper returns a new Scale that equals sourceScale except for the one named field.
 */
internal fun withValueFrom(valueFrom: Float, sourceScale: Scale) =
    Scale(valueFrom, sourceScale.unitFrom, sourceScale.valueTo, sourceScale.unitTo)

internal fun withValueTo(valueTo: Float, sourceScale: Scale) =
    Scale(sourceScale.valueFrom, sourceScale.unitFrom, valueTo, sourceScale.unitTo)

internal fun withUnitFrom(unitFrom: UnitFrom, sourceScale: Scale) =
    Scale(sourceScale.valueFrom, unitFrom, sourceScale.valueTo, sourceScale.unitTo)

internal fun withUnitTo(unitTo: UnitTo, sourceScale: Scale) =
    Scale(sourceScale.valueFrom, sourceScale.unitFrom, sourceScale.valueTo, unitTo)
