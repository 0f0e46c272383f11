/*
 * Creates distance-measurement line annotations and, when constructed with the scale-calibration
 * tool, calibration lines. The calibration flag is fixed from the tool at construction and drives
 * both flag queries and createAnnotation. Calibration lines get the theme's primary color, the
 * default scale and precision, and a wrapper that builds the final annotation through the
 * calibration factory. Ordinary lines use the controller's current scale and precision. Both paths
 * attach DISTANCE mode and the document's secondary unit.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import android.util.TypedValue
import com.pspdfkit.R
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.LineShape
import com.pspdfkit.internal.annotations.shapes.annotations.LineShapeAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handler for line measurement annotations (distance measurement).
 */
internal class LineMeasurementHandler(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant,
    override val annotationTool: AnnotationTool
) : BaseLineMeasurementHandler<LineShapeAnnotation>(handler, toolVariant) {

    /**
     * Fixed at construction, and read by isCalibration, isCalibrationTool and createAnnotation
     * alike.
     */
    private val calibration = annotationTool === AnnotationTool.MEASUREMENT_SCALE_CALIBRATION

    override fun applyShapeTransform(startPoint: PointF?, endPoint: PointF?) {
        // The points are passed on only when both are present, and this holds for ordinary lines
        // as well as calibration lines because the calibration flag is not checked here.
        if (startPoint != null && endPoint != null) {
            CalibrationLineUtils.applyCalibrationPoints(startPoint, endPoint)
        }
    }

    override val annotationType: AnnotationHandlerType
        get() = AnnotationHandlerType.LINE_ANNOTATIONS

    override fun isCalibration(): Boolean = calibration

    override fun createAnnotation(): LineShapeAnnotation {
        val shape = LineShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            handler.lineEnds
        )
        if (calibration) {
            val typedValue = TypedValue()
            // Resolves the theme's primary color attribute, following references, and uses the
            // resolved data as the calibration line color.
            handler.context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            shape.setCalibrationColor(typedValue.data)

            // Calibration ignores the controller's configuration and measures with the default
            // scale and precision.
            val defaultConfiguration = MeasurementValueConfiguration.defaultConfiguration()

            shape.setMeasurementProperties(
                MeasurementProperties(
                    defaultConfiguration.scale,
                    defaultConfiguration.precision,
                    MeasurementMode.DISTANCE,
                    handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                )
            )
            return CalibrationLineAnnotationShape(shape)
        } else {
            // Ordinary lines read scale and precision from the controller at the moment each
            // annotation is created.
            val measurementValueConfiguration = handler.measurementValueConfiguration
            shape.setMeasurementProperties(
                MeasurementProperties(
                    measurementValueConfiguration.scale,
                    measurementValueConfiguration.precision,
                    MeasurementMode.DISTANCE,
                    handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                )
            )
            return LineShapeAnnotation(shape)
        }
    }

    override fun isCalibrationTool(): Boolean = calibration

    /** Delegates line annotation creation to the LineAnnotation class in order to create a calibration line. */
    internal class CalibrationLineAnnotationShape(shape: LineShape) :
        LineShapeAnnotation(shape) {
        override fun createLineAnnotation(pageIndex: Int, pointA: PointF, pointB: PointF): LineAnnotation {
            return LineAnnotation.createCalibrationLineAnnotation(pageIndex, pointA, pointB)
        }
    }
}
