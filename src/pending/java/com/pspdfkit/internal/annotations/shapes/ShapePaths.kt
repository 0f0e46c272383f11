/*
 * Builds Android Path outlines made of a chain of circular arcs, for ellipses, rectangles and
 * arbitrary polygons or polylines. Each entry point turns an intensity into an inset that serves
 * as the arc radius and samples the outline at about 1.75 times that radius. It then hands the
 * samples to buildArcPath, which draws the part of each sample's circle that lies between its
 * intersections with the neighbouring samples' circles. Clockwise arcs go through Path.arcTo, the
 * others through cubic Bezier segments from appendArcBezier. A caller-supplied Path is reset and
 * reused, and the rectangle and ellipse entry points shrink the passed RectF in place.
 */
package com.pspdfkit.internal.annotations.shapes

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Calculates arc sweep based on clockwise direction.
 * @param isClockwiseArc True if arc is clockwise.
 * @param startAngle angle at point1 (startPoint)
 * @param endAngle angle at point2 (endPoint)
 * @return angle in radians.
 */
private fun arcSweep(isClockwiseArc: Boolean, startAngle: Float, endAngle: Float): Float {
    // Clockwise means increasing angle, and when the end lies behind the start the sweep wraps
    // through 2π: start 5 and end 1 give 2π - 5 + 1 ≈ 2.28 rad. The counterclockwise branch
    // mirrors this.
    return if (isClockwiseArc) {
        if (startAngle - endAngle > 0) {
            Math.PI.toFloat() * 2 - startAngle + endAngle
        } else {
            endAngle - startAngle
        }
    } else {
        if (startAngle - endAngle > 0) {
            startAngle - endAngle
        } else {
            Math.PI.toFloat() * 2 - endAngle + startAngle
        }
    }
}

/**
 * Gives the arc radius in path units per unit of intensity, so intensity 2 gives 8.5.
 */
@JvmSynthetic
fun intensityToInset(intensity: Float) = intensity * 4.25f

@JvmSynthetic
fun createEllipsePath(rect: RectF, intensity: Float, reusePath: Path?): Path {
    val path = reusePath ?: Path()
    path.reset()
    val inset = intensityToInset(intensity)

    // Shrinking by the arc radius keeps arcs centred on the outline within roughly the original
    // bounds. The caller's rect is modified.
    rect.inset(inset, inset)
    val rx = rect.width() / 2f
    val ry = rect.height() / 2f

    // Degenerate bounds produce an empty path.
    if (rx == 0f || ry == 0f) {
        path.reset()
        return path
    }
    // The arc radius is capped at the smaller half-axis.
    val cornerSpacing = kotlin.math.min(inset, min(rx, ry))
    // Uses 361 samples one degree apart, where the last repeats the first at 2π. That is why
    // resampleAtStep is given 360 and wraps back to index 0.
    val pointCount = 361
    val points = ArrayList<PointF>(pointCount)
    var angle = 0f
    val angleDelta = Math.PI.toFloat() * 2f / (pointCount - 1)
    val centerX = rect.left + rx
    val centerY = rect.top + ry
    for (i in 0 until pointCount) {
        points.add(PointF(centerX + rx * cos(angle), centerY + ry * sin(angle)))
        angle += angleDelta
    }

    val ellipseLength = perimeter(points)
    val scaleFactor = 1.75f
    val pointSpacing = cornerSpacing * scaleFactor
    val potentialPoints = (ellipseLength / pointSpacing).toInt()
    // Spreads the leftover length over the whole samples so the spacing divides the perimeter
    // evenly. A length of 100 with spacing 7 gives 14 samples and a remainder of 2, so the gap is
    // about 0.143 and the step about 7.143.
    val gap: Float = if (potentialPoints > 0) (ellipseLength % pointSpacing) / potentialPoints else 0f

    val pointsAtGap = resampleAtStep(pointSpacing + gap, points, pointCount - 1)

    // Add full ellipse arc with constant radius.
    return buildArcPath(pointsAtGap, cornerSpacing, true, true, path)
}

@JvmSynthetic
fun createRectPath(rect: RectF, intensity: Float, reusePath: Path?): Path {
    // The same inset is used again as the arc radius inside createPolygonPath. The corners are
    // listed top-left, top-right, bottom-right, bottom-left, which isClockwise reports as
    // clockwise.
    val inset = intensityToInset(intensity)
    rect.inset(inset, inset)

    val points = ArrayList<PointF>(4)
    points.add(PointF(rect.left, rect.top))
    points.add(PointF(rect.right, rect.top))
    points.add(PointF(rect.right, rect.bottom))
    points.add(PointF(rect.left, rect.bottom))
    return createPolygonPath(points, intensity, reusePath)
}

@JvmSynthetic
@Suppress("NestedBlockDepth", "ComplexCondition")
fun createPolygonPath(points: List<PointF>, intensity: Float, reusePath: Path?, isClosedPolygon: Boolean = true): Path {
    val path: Path = reusePath ?: Path()
    path.reset()

    val inset = intensityToInset(intensity)
    val currentPoints: List<PointF>
    val pointSpacing = inset * 1.75f

    // Fewer than three points can't enclose an area, so they are treated as an open polyline
    // whatever the flag says.
    val isClosed = isClosedPolygon && points.size >= 3
    // The direction is taken from the original vertices before resampling, and it decides which
    // way each arc turns.
    val isClockwiseDirection = isClockwise(points)

    currentPoints = resamplePoints(points, pointSpacing, isClosed)

    // Resample the outline at regular spacing and draw an arc around each sample.
    return buildArcPath(currentPoints, inset, isClockwiseDirection, isClosed, path)
}

private fun resamplePoints(
    points: List<PointF>,
    initialStep: Float,
    isClosedPolygon: Boolean,
): List<PointF> {
    val currentPoints: MutableList<PointF> = ArrayList()
    // A closed outline adds one more edge from the last vertex back to the first, because i ==
    // size maps to index 0.
    val pointsCount = if (isClosedPolygon) points.size + 1 else points.size
    for (i in 1 until pointsCount) {
        val previousPoint = points[i - 1]
        val currentPoint = if (i == points.size) points[0] else points[i]
        // Vertices that nearly coincide produce no edge.
        if (!isNear(previousPoint, currentPoint)) {
            // Each edge gets floor(length / step) interior samples, plus both ends, evenly spread.
            // A 20-long edge with step 7 gives points at 0, 6.67, 13.33 and 20. Each shared vertex
            // is emitted by both adjacent edges, and buildArcPath skips such duplicates.
            val stepsBetweenPoints = (distance(previousPoint, currentPoint) / initialStep).toInt()
            val xStep = (currentPoint.x - previousPoint.x) / (stepsBetweenPoints + 1)
            val yStep = (currentPoint.y - previousPoint.y) / (stepsBetweenPoints + 1)
            var xPos = previousPoint.x
            var yPos = previousPoint.y
            for (j in 0 until stepsBetweenPoints + 2) {
                currentPoints.add(PointF(xPos, yPos))
                xPos += xStep
                yPos += yStep
            }
        }
    }
    return currentPoints
}

/**
 * Measures the closed-loop length, so the final step returns from the last point to the first.
 */
private fun perimeter(points: List<PointF>): Float {
    var length = 0f
    if (points.isNotEmpty()) {
        var previousPoint = points[0]
        for (i in 1..points.size) {
            val currentPoint = if (i == points.size) points[0] else points[i]
            length += distance(previousPoint, currentPoint)
            previousPoint = currentPoint
        }
    }
    return length
}

@Suppress("NestedBlockDepth", "ComplexCondition")
private fun resampleAtStep(step: Float, points: ArrayList<PointF>, pointsCount: Int): MutableList<PointF> {
    val currentPoints: MutableList<PointF> = ArrayList(pointsCount)
    var b = 0f
    for (i in 1..pointsCount) {
        val k = points[i - 1]
        val n = points[i % pointsCount]
        // parts is how many steps fit into this segment, so (stepX, stepY) is a displacement of
        // exactly step along it.
        val parts = distance(k, n) / step
        val stepX = (n.x - k.x) / parts
        val stepY = (n.y - k.y) / parts

        // Calculate new start if last part wasn't completed.
        var x = k.x + stepX / step * b
        var y = k.y + stepY / step * b

        // Move by step until it would go over the "n" point.
        while ((stepX <= 0 && x >= n.x || stepX >= 0 && x <= n.x) &&
            (stepY <= 0 && y >= n.y || stepY >= 0 && y <= n.y)
        ) {
            currentPoints.add(PointF(x, y))
            x += stepX
            y += stepY
        }
        // The loop stops one step past n. That overshoot along x, rescaled to path length, is how
        // far into the next segment its first sample must start to keep the spacing.
        b = abs(n.x - x) * (step / abs(stepX))
    }
    return currentPoints
}

@Suppress("ComplexCondition", "ComplexMethod", "NestedBlockDepth", "LongParameterList", "ReturnCount", "LoopWithTooManyJumpStatements")
private fun buildArcPath(
    arcCenterPoints: List<PointF>,
    arcRadius: Float,
    isClockwise: Boolean,
    isClosedPolygon: Boolean,
    path: Path,
): Path {
    val totalPoints = arcCenterPoints.size

    if (totalPoints < 2) {
        return path
    }

    // Starting from the last point lets the first sample of a closed outline use its wrap-around
    // neighbour.
    var prevPoint: PointF = arcCenterPoints.last()
    var currentPoint: PointF

    var startAngle: Float
    var endAngle: Float

    // Adds 0.3 rad to every sweep so each arc runs slightly past its end intersection.
    val arcExtra = 0.3f

    var i = 0
    while (i < totalPoints) {
        currentPoint = arcCenterPoints[i]

        // A sample that coincides with the previous one, such as a vertex emitted by both edges,
        // gets no arc.
        if (isNear(currentPoint, prevPoint)) {
            i++
            continue
        }

        var nextPoint = arcCenterPoints[(i + 1) % totalPoints]
        var j = i
        // Searches for the next distinct sample. If the search wraps back to i, every point
        // coincides and the path is returned as built so far.
        while (isNear(currentPoint, nextPoint)) {
            j++
            if (i == j % totalPoints) {
                return path
            }
            nextPoint = arcCenterPoints[(j + 1) % totalPoints]
        }

        // An open polyline draws no arc around samples at either end, but those samples still
        // serve as neighbours.
        if (!isClosedPolygon && (
                isNear(currentPoint, arcCenterPoints.first()) ||
                    isNear(currentPoint, arcCenterPoints.last())
                )
        ) {
            i = j + 1
            prevPoint = currentPoint
            continue
        }

        // Each angle is where this sample's circle meets the neighbour's circle. The two calls use
        // opposite directions so that they pick intersections on the same side.
        startAngle = computeArcAngle(currentPoint, prevPoint, arcRadius, isClockwise)
        endAngle = computeArcAngle(currentPoint, nextPoint, arcRadius, !isClockwise)

        when {
            // NaN means that neighbour is more than two radii away, so the circles don't meet.
            isNotANumber(startAngle) && isNotANumber(endAngle) -> {
                // The previous point is kept when only a straight line is drawn.
                path.lineTo(nextPoint.x, nextPoint.y)
            }
            else -> {
                // In case semicircle.
                if (isNotANumber(startAngle)) {
                    // When one intersection is missing, the arc spans half a circle from the other
                    // one.
                    startAngle = endAngle + Math.PI.toFloat()
                }
                if (isNotANumber(endAngle)) {
                    endAngle = startAngle + Math.PI.toFloat()
                }

                val sweep = arcSweep(isClockwise, startAngle, endAngle)
                // A counterclockwise arc is given the end angle as its start. appendArcBezier
                // covers endAngle to endAngle + sweep and emits it reversed, so the path runs down
                // from startAngle to endAngle.
                addArcTo(path, currentPoint, arcRadius, if (isClockwise) startAngle else endAngle, sweep + arcExtra, isClockwise)
                prevPoint = currentPoint
            }
        }
        i = j + 1
    }

    // Closing needs at least three samples.
    if (isClosedPolygon && totalPoints >= 3) {
        path.close()
    }
    return path
}

@Suppress("LongParameterList")
private fun addArcTo(path: Path, centerPoint: PointF, arcRadius: Float, startAngle: Float, angleExtent: Float, isClockwise: Boolean) {
    if (isClockwise) {
        // Path.arcTo takes degrees and, on a path already started, joins the arc with a straight
        // line from the current point.
        path.arcTo(
            RectF(
                centerPoint.x - arcRadius,
                centerPoint.y - arcRadius,
                centerPoint.x + arcRadius,
                centerPoint.y + arcRadius,
            ),
            Math.toDegrees(startAngle.toDouble()).toFloat(),
            Math.toDegrees(angleExtent.toDouble()).toFloat(),
        )
    } else {
        appendArcBezier(path, centerPoint, arcRadius, startAngle, angleExtent, isClockwise)
    }
}

/**
 * Returns the extent covered by a single Bezier segment of an arc with the given extent.
 */
private fun clampArcExtent(extent: Float): Float {
    // An extent beyond a quarter turn is split into arcSegmentCount equal pieces.
    return if (abs(extent) <= Math.PI.toFloat() / 2) extent else extent / arcSegmentCount(extent)
}

@Suppress("LongParameterList")
fun appendArcBezier(path: Path, center: PointF, radius: Float, startAngle: Float, angleExtent: Float, clockwise: Boolean) {
    val extent = clampArcExtent(angleExtent)
    var isFirstSegment = true
    val forwards = extent > 0
    val halfExtent = extent / 2
    // For a quarter-circle segment, the control distance from the formula below is 4/3 · tan(π/8)
    // ≈ 0.552 radius.
    val segmentCount = arcSegmentCount(angleExtent)
    // Control point distance: 4 / 3 * (1 - cos(a / 2)) / sin(a / 2)
    val bezierControlLength = abs(
        (1.0 - cos(halfExtent.toDouble())) * (4.0f / 3.0f) / sin(halfExtent.toDouble()),
    ).toFloat()

    // Counterclockwise traversal visits the segments last to first and emits each cubic from p4
    // back to p1, so the path runs against increasing angle.
    val iterator = if (clockwise) 0 until segmentCount else (0 until segmentCount).reversed()
    for (i in iterator) {
        val nextAngle = startAngle + extent * (i + 1)
        val angle1 = startAngle + extent * i
        val cosAngle1 = cos(angle1.toDouble()).toFloat()
        val cosNextAngle = cos(nextAngle.toDouble()).toFloat()
        val sinAngle1 = sin(angle1.toDouble()).toFloat()
        val sinNextAngle = sin(nextAngle.toDouble()).toFloat()

        // p1 and p4 are the segment's end points on the circle. p2 and p3 lie along the tangents
        // at bezierControlLength times the radius, on the side set by the extent's sign.
        val p1 = PointF(center.x + radius * cosAngle1, center.y + radius * sinAngle1)
        val p2 = PointF(
            center.x + radius * (if (forwards) cosAngle1 - bezierControlLength * sinAngle1 else cosAngle1 + bezierControlLength * sinAngle1),
            center.y + radius * (if (forwards) sinAngle1 + bezierControlLength * cosAngle1 else sinAngle1 - bezierControlLength * cosAngle1),
        )
        val p3 = PointF(
            center.x + radius * (if (forwards) cosNextAngle + bezierControlLength * sinNextAngle else cosNextAngle - bezierControlLength * sinNextAngle),
            center.y + radius * (if (forwards) sinNextAngle - bezierControlLength * cosNextAngle else sinNextAngle + bezierControlLength * cosNextAngle),
        )
        val p4 = PointF(center.x + radius * cosNextAngle, center.y + radius * sinNextAngle)

        if (clockwise) {
            // Only the first segment positions the pen: it moves on an empty path and otherwise
            // draws a line from the previous arc.
            if (isFirstSegment) {
                if (path.isEmpty) {
                    path.moveTo(p1.x, p1.y)
                } else {
                    path.lineTo(p1.x, p1.y)
                }
                isFirstSegment = false
            }
            path.cubicTo(p2.x, p2.y, p3.x, p3.y, p4.x, p4.y)
        } else {
            if (isFirstSegment) {
                if (path.isEmpty) {
                    path.moveTo(p4.x, p4.y)
                } else {
                    path.lineTo(p4.x, p4.y)
                }
                isFirstSegment = false
            }
            path.cubicTo(p3.x, p3.y, p2.x, p2.y, p1.x, p1.y)
        }
    }
}

/**
 * A quarter turn or less uses one segment. Otherwise the count is floor(|extent| / (π/2)), so 3.5
 * rad becomes 2 segments of 1.75 rad each.
 */
private fun arcSegmentCount(extent: Float) = if (abs(extent) <= Math.PI.toFloat() / 2) 1 else (abs(extent) / (Math.PI.toFloat() / 2)).toInt()

/*
 * Determine if points are in clockwise direction.
 */
private fun isClockwise(points: List<PointF>): Boolean {
    // Computes the shoelace sum, which is twice the signed area, and counts zero or positive as
    // clockwise. The rectangle (0,0), (10,0), (10,10), (0,10) sums to 200.
    var polygonArea = 0f
    if (points.isNotEmpty()) {
        var previousPoint = points[0]
        for (i in 1..points.size) {
            val currentPoint = if (i == points.size) points[0] else points[i]
            polygonArea += previousPoint.x * currentPoint.y - previousPoint.y * currentPoint.x
            previousPoint = currentPoint
        }
    }
    return polygonArea >= 0
}

/*
 * Computes the angle on the circle around |center| at which it meets a circle of the same radius around |point1|.
 */
private fun computeArcAngle(center: PointF, point1: PointF, centerPointRadius: Float, isClockwiseDirection: Boolean): Float {
    val mag = Math.sqrt(
        ((point1.x - center.x) * (point1.x - center.x) + (point1.y - center.y) * (point1.y - center.y)).toDouble(),
    )
    // Two circles of radius r with centres d apart meet at ±acos(d / 2r) from the centre-to-centre
    // direction, so d = r gives ±60°. When d > 2r the argument exceeds 1 and the result is NaN.
    val acos = Math.acos(0.5f * mag / centerPointRadius)
    var arcAngle = Math.atan2((point1.y - center.y).toDouble(), (point1.x - center.x).toDouble())
    // Normalises atan2 to [0, 2π) before the offset is applied.
    if (arcAngle < 0) {
        arcAngle += (Math.PI.toFloat() * 2).toDouble()
    }
    if (isClockwiseDirection) {
        arcAngle += acos
    } else {
        arcAngle -= acos
    }
    return arcAngle.toFloat()
}

private fun isNotANumber(value: Float): Boolean = value.isNaN()

/**
 * Compares each axis against a tolerance of 0.01 instead of using Euclidean distance.
 */
private fun isNear(a: PointF, b: PointF, epsilon: Float = 0.01f): Boolean = Math.abs(a.x - b.x) <= epsilon && Math.abs(a.y - b.y) <= epsilon

private fun distance(a: PointF, b: PointF): Float {
    return MathUtils.distance(a.x, a.y, b.x, b.y)
}
