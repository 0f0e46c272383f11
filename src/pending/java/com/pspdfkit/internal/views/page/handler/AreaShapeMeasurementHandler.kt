/*
 * Creates circle and square area-measurement annotations for the annotation mode controller.
 * createAnnotation copies the controller's current color, fill, thickness, alpha and border preset
 * into an AreaShape of the constructor's shape type. It then attaches AREA measurement properties
 * built from the controller's scale and precision plus the document's secondary unit. The same
 * shape type selects the reported handler type and tool, and it decides finishing: circles always
 * refuse, and other types defer to the base handler.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.AreaShape
import com.pspdfkit.internal.annotations.shapes.AreaShape.AreaShapeType
import com.pspdfkit.internal.annotations.shapes.annotations.AreaShapeAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handler for circle and square measurement annotations.
 */
internal class AreaShapeMeasurementHandler(
    handler: AnnotationModeController,
    toolVariant: AnnotationToolVariant,
    private val shapeType: AreaShapeType
) : BaseAreaMeasurementHandler<AreaShapeAnnotation>(handler, toolVariant) {

    override fun canFinish(): Boolean {
        // Any type other than CIRCLE falls through to the inherited rule.
        return if (shapeType == AreaShapeType.CIRCLE) {
            // Circles are never finished here.
            false
        } else {
            super.canFinish()
        }
    }

    override fun createAnnotation(): AreaShapeAnnotation {
        val shape = AreaShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            shapeType
        )
        val measurementValueConfiguration = handler.measurementValueConfiguration
        // The secondary unit is null when the fragment has no document, and the properties then
        // carry that null.
        shape.setMeasurementProperties(
            MeasurementProperties(
                measurementValueConfiguration.scale,
                measurementValueConfiguration.precision,
                MeasurementMode.AREA,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
            )
        )

        return AreaShapeAnnotation(shape)
    }

    /**
     * CIRCLE maps to circle annotations and the ellipse tool, and every other type maps to square
     * annotations and the rectangle tool.
     */
    override val annotationType: AnnotationHandlerType
        get() = if (shapeType == AreaShapeType.CIRCLE) AnnotationHandlerType.CIRCLE_ANNOTATIONS else AnnotationHandlerType.SQUARE_ANNOTATIONS

    override val annotationTool: AnnotationTool
        get() = if (shapeType == AreaShapeType.CIRCLE) AnnotationTool.MEASUREMENT_AREA_ELLIPSE else AnnotationTool.MEASUREMENT_AREA_RECT
}
