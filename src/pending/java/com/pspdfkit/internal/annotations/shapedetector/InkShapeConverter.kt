/*
 * Turns a freehand ink annotation into a rectangle, circle or straight-line annotation on the same
 * page, and returns null whenever the strokes don't fit the requested shape. The public entry
 * point dispatches on the template. Rectangles and circles need exactly one stroke of at least two
 * points and take the ink's bounding box. Lines take their end points from the strokes.
 */
package com.pspdfkit.internal.annotations.shapedetector

import android.graphics.PointF
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation

/**
 * Convert an [InkAnnotation] to a [ShapeAnnotation] of specified [ShapeTemplateIdentifier].
 *
 * @param annotation The ink annotation to convert.
 * @param shapeTemplateIdentifier A type of shape to convert the [InkAnnotation] to.
 * @return A [ShapeAnnotation] of the specified type, or `null` if the ink lines don't fit that shape.
 */
fun toShapeAnnotation(annotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): ShapeAnnotation? = when (shapeTemplateIdentifier) {
    ShapeTemplateIdentifier.RECTANGLE -> createClosedShapeAnnotation(annotation, ShapeTemplateIdentifier.RECTANGLE)
    ShapeTemplateIdentifier.CIRCLE -> createClosedShapeAnnotation(annotation, ShapeTemplateIdentifier.CIRCLE)
    ShapeTemplateIdentifier.LINE,
    ShapeTemplateIdentifier.LINE_ARROW_START,
    ShapeTemplateIdentifier.LINE_ARROW_END,
    -> createLineAnnotation(annotation, shapeTemplateIdentifier)
    else -> null
}

/**
 * Arrow variants need at least two strokes. The shaft is the first stroke for an end arrow and the
 * last stroke for a start arrow, and only its first and last points are used. With fewer than two
 * strokes, an arrow template falls through to the plain branch, so a single stroke with
 * LINE_ARROW_END yields a line without arrowheads.
 */
private fun createLineAnnotation(sourceAnnotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): LineAnnotation? {
    if (sourceAnnotation.lines.isEmpty()) {
        return null
    }
    var start: PointF
    var end: PointF
    val isArrowEnd = sourceAnnotation.lines.size >= 2 && shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_END
    val isArrowStart = sourceAnnotation.lines.size >= 2 && shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_START
    if (sourceAnnotation.lines.first().isEmpty() || sourceAnnotation.lines.last().isEmpty()) {
        return null
    }
    if (isArrowEnd || isArrowStart) {
        val line = if (isArrowEnd) sourceAnnotation.lines.first() else sourceAnnotation.lines.last()
        if (line.size < 2) return null
        start = line.first()
        end = line.last()
    } else {
        // A plain line needs exactly one stroke, so first().first() and last().last() are that one
        // stroke's first and last points.
        if (sourceAnnotation.lines.size != 1) {
            return null
        }
        start = sourceAnnotation.lines.first().first()
        end = sourceAnnotation.lines.last().last()
    }
    val lineAnnotation = LineAnnotation(sourceAnnotation.pageIndex, start, end)
    when {
        isArrowEnd -> lineAnnotation.setLineEnds(LineEndType.NONE, LineEndType.OPEN_ARROW)
        isArrowStart -> lineAnnotation.setLineEnds(LineEndType.OPEN_ARROW, LineEndType.NONE)
    }
    return lineAnnotation
}

@Suppress("ReturnCount", "MaxLineLength")
private fun createClosedShapeAnnotation(sourceAnnotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): ShapeAnnotation? {
    if (sourceAnnotation.lines.size != 1) {
        return null
    }
    // A missing stroke makes firstOrNull() give null, and null is not false, so it is rejected
    // along with a stroke of fewer than two points.
    if (sourceAnnotation.lines.firstOrNull()?.run { this.size < 2 } != false) {
        return null
    }

    return when (shapeTemplateIdentifier) {
        ShapeTemplateIdentifier.RECTANGLE -> SquareAnnotation(sourceAnnotation.pageIndex, sourceAnnotation.boundingBox)
        ShapeTemplateIdentifier.CIRCLE -> CircleAnnotation(sourceAnnotation.pageIndex, sourceAnnotation.boundingBox)
        else -> null
    }
}
