/*
 * Creates perimeter-measurement polyline annotations. createAnnotation copies the controller's
 * current color, fill, thickness, alpha, border preset and line ends into a PolylineShape. It
 * attaches PERIMETER measurement properties from the controller's scale and precision and the
 * document's secondary unit, then wraps the shape in a PerimeterPolylineAnnotation. Unlike the
 * area and line handlers, it extends AbstractShapeAnnotationHandler directly and reports polyline
 * annotations and the perimeter tool.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolylineShape
import com.pspdfkit.internal.annotations.shapes.annotations.PerimeterPolylineAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles creation of perimeter (polyline) measurement annotations.
 */
internal class PerimeterPolylineMeasurementHandler(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant
) : AbstractShapeAnnotationHandler<PerimeterPolylineAnnotation>(handler, toolVariant) {
    override val annotationType: AnnotationHandlerType
        get() = AnnotationHandlerType.POLYLINE_ANNOTATIONS

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.MEASUREMENT_PERIMETER

    override fun createAnnotation(): PerimeterPolylineAnnotation {
        val shape = PolylineShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            handler.lineEnds
        )
        // Scale and precision are read from the controller each time an annotation is created, and
        // the secondary unit is null when the fragment has no document.
        val measurementValueConfiguration = handler.measurementValueConfiguration

        shape.setMeasurementProperties(
            MeasurementProperties(
                measurementValueConfiguration.scale,
                measurementValueConfiguration.precision,
                MeasurementMode.PERIMETER,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
            )
        )

        return PerimeterPolylineAnnotation(shape)
    }

    /**
     * Adds the point as the base handler does, so a perimeter can take many points.
     */
    override fun addShapePoint(x: Float, y: Float): Boolean {
        return super.addShapePoint(x, y)
    }
}
