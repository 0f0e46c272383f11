/*
 * Creates polygon area-measurement annotations from the controller's current color, fill,
 * thickness, alpha and border preset. It attaches AREA measurement properties with the
 * controller's scale and precision and the document's secondary unit, and reports polygon
 * annotations and the polygon area tool. When the handler leaves a page, the base detach runs
 * first. The current annotation, if there is one, is then marked finished unless its drawing is
 * still in progress.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolygonShape
import com.pspdfkit.internal.annotations.shapes.ShapeDrawingState.DrawingStatus
import com.pspdfkit.internal.annotations.shapes.annotations.PolygonShapeAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles creation of polygon measurement annotations.
 */
internal class PolygonMeasurementHandler(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant
) : AbstractShapeAnnotationHandler<PolygonShapeAnnotation>(handler, toolVariant) {
    override val annotationType: AnnotationHandlerType
        get() = AnnotationHandlerType.POLYGON_ANNOTATIONS

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.MEASUREMENT_AREA_POLYGON

    override fun createAnnotation(): PolygonShapeAnnotation {
        val shape = PolygonShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset
        )
        // Scale and precision are taken from the controller for each annotation, and a null
        // document leaves the secondary unit null.
        val measurementValueConfiguration = handler.measurementValueConfiguration

        shape.setMeasurementProperties(
            MeasurementProperties(
                measurementValueConfiguration.scale,
                measurementValueConfiguration.precision,
                MeasurementMode.AREA,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
            )
        )

        return PolygonShapeAnnotation(shape)
    }

    override fun onDetachedFromPage() {
        // The base detach runs before the finished flag is set, and with no current annotation the
        // safe call skips the update.
        super.onDetachedFromPage()
        // Anything that is not actively being drawn by the user is finished.
        annotation?.apply { isFinished = drawingStatus != DrawingStatus.IN_PROGRESS }
    }
}
