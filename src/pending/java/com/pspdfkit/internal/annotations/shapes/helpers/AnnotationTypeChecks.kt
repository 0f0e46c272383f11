/*
 * Two stateless predicates used for branching: one tells whether an annotation type is a line,
 * polyline or polygon, and the other tells whether an annotation tool is one of the five
 * measurement tools.
 */
package com.pspdfkit.internal.annotations.shapes.helpers

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal object AnnotationTypeChecks {

    @JvmStatic
    fun isLineShape(type: AnnotationType): Boolean {
        return when (type) {
            AnnotationType.POLYLINE, AnnotationType.LINE, AnnotationType.POLYGON -> true
            else -> false
        }
    }

    /**
     * We need to identify if given [AnnotationTool] is measurement tool.
     */
    @JvmStatic
    fun isMeasurementTool(tool: AnnotationTool): Boolean {
        // Tools are matched by explicit constants, so any tool not listed here returns false.
        return when (tool) {
            AnnotationTool.MEASUREMENT_DISTANCE,
            AnnotationTool.MEASUREMENT_PERIMETER,
            AnnotationTool.MEASUREMENT_AREA_RECT,
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
            AnnotationTool.MEASUREMENT_AREA_POLYGON -> true
            else -> false
        }
    }
}
