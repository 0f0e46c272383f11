package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.page.handler.styling.HelperLineStyle
import com.pspdfkit.preferences.PSPDFKitPreferences
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Helper class to be able to draw guides on angular angles.
 */
class AngularGuidesHelper(private val context: Context) {

    private val helperLineStyle = HelperLineStyle(context)

    /**
     * 0 and 360 are both listed so that directions just under 360 (e.g. 358) still match a
     * horizontal guide within the 5 degree window.
     */
    private val allGuideAngles = listOf(0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 270.0, 315.0, 360.0)
    private val orthogonalGuideAngles = listOf(0.0, 90.0, 180.0, 270.0, 360.0)
    /**
     * Guide lines reach this far past both ends of the segment, so the drawn line crosses the view
     * instead of ending at the points.
     */
    private val guideLength = 2500
    private val snapThreshold: Int = context.resources.getDimensionPixelSize(
        R.dimen.pspdf__measurement_snapping_threshold
    )

    private var guidesActive = false

    private val guidePath = Path()
    private val guidePaint: Paint = Paint().apply {
        color = helperLineStyle.helperLineColor
        style = Paint.Style.STROKE
        strokeWidth =
            context.resources.getDimensionPixelSize(R.dimen.pspdf__shape_drawing_helpers_width).toFloat()
    }

    private val preferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    /**
     * Set by updateAngularGuide; secondarySnapPoint is set by updateOrthogonalGuide.
     * snapToGuidesWithOffset picks between them.
     */
    private var primarySnapPoint: PointF? = null // non-orthogonal snap point
    private var secondarySnapPoint: PointF? = null // orthogonal snap point

    /**
     * Returns the direction from startPoint to endPoint in view coordinates (y grows downward), in
     * the range (0, 360]. A point straight right gives 360, not 0, and a point straight below
     * gives 90. This matches the cos/sin use below, which adds to y.
     */
    private fun angleBetween(startPoint: PointF, endPoint: PointF): Double {
        val xDiff = (endPoint.x - startPoint.x).toDouble()
        val yDiff = -(endPoint.y - startPoint.y).toDouble()

        // Use arctangent to return angles in the range -180 to 180.
        var result = atan2(yDiff, xDiff)

        // Since we use a view coordinate system, we adjust negative angles to positive ones.
        if (result < 0) {
            result = abs(result)
        } else {
            result = 2 * PI - result
        }

        // Return in degrees.
        return Math.toDegrees(result)
    }

    /**
     * Sets if guides should be rendered.
     */
    fun setGuidesActive(active: Boolean) {
        guidesActive = active
    }

    /**
     * Updates angular guide path based on the current origin and end points of the measurement.
     */
    fun updateAngularGuide(startValues: PointF, endValues: PointF) {
        if (!preferences.isSmartGuidesEnabled) {
            return
        }

        // Only the angular snap point is cleared here. The orthogonal snap point and the current
        // path stay as they are.
        if (!guidesActive) {
            primarySnapPoint = null
            return
        }

        val angle = angleBetween(startValues, endValues)

        for (guidedAngle in allGuideAngles) {
            // The bounds are strict, so an angle exactly 5 degrees off a guide does not match.
            // Angles such as 22.5 match no guide.
            if (guidedAngle < angle + 5 && guidedAngle > angle - 5) {
                // The angle between header and current point is within 5 degrees of one of the guided angles.

                // Calculate length of measurement segment.
                val segmentLength =
                    sqrt((endValues.x - startValues.x).toDouble().pow(2.0) + (endValues.y - startValues.y).toDouble().pow(2.0))

                // convert the guided angle to radians
                val guidedAngleRadians = guidedAngle * (Math.PI / 180)

                // calculate new x and y based on that new angle and guide length
                val newX =
                    startValues.x - (cos(guidedAngleRadians) * guideLength).toFloat()
                // (newX, newY) lies guideLength behind the start along the guide direction.
                // (newEndX, newEndY) lies guideLength beyond the current segment's end.
                val newY =
                    startValues.y - (sin(guidedAngleRadians) * guideLength).toFloat()

                val newEndX =
                    startValues.x + (cos(guidedAngleRadians) * (guideLength + segmentLength)).toFloat()
                val newEndY =
                    startValues.y + (sin(guidedAngleRadians) * (guideLength + segmentLength)).toFloat()

                // Perpendicular distance of the real end point from the guide line. It decides
                // whether the guide is shown and snapped to.
                val distance = MathUtils.distanceToSegment(
                    endValues.x,
                    endValues.y,
                    newX,
                    newY,
                    newEndX,
                    newEndY
                )

                // guidePath is shared with updateOrthogonalGuide, so this also drops any
                // orthogonal line drawn earlier.
                guidePath.reset()
                // If we are closer than snap threshold we show guides and update measurement data.
                if (distance < snapThreshold) {
                    guidePath.moveTo(newX, newY)
                    guidePath.lineTo(newEndX, newEndY)

                    // calculate new end target position after angle adjustment
                    val newSnapLocationX =
                        startValues.x + (cos(guidedAngleRadians) * segmentLength).toFloat()
                    val newSnapLocationY =
                        startValues.y + (sin(guidedAngleRadians) * segmentLength).toFloat()
                    // Keeps the segment length and only rotates it onto the guide. Example: start
                    // (0,0) and end (100,3) give an angle of about 1.7, which matches guide 0, so
                    // the snap point is (100.04, 0).
                    primarySnapPoint = PointF(newSnapLocationX, newSnapLocationY)
                } else {
                    primarySnapPoint = null
                }
                // break loop if angular guide matches
                return
            }
            // reset paths if guide doesn't match
            primarySnapPoint = null
            // Runs after every non-matching guide. If no guide matches, the method ends with an
            // empty path and no angular snap point.
            guidePath.reset()
        }
    }

    private fun distanceBetween(first: PointF, second: PointF) =
        sqrt((first.x - second.x).toDouble().pow(2.0) + (first.y - second.y).toDouble().pow(2.0))

    fun snapToGuides(pointF: PointF): PointF = snapToGuidesWithOffset(pointF, 0f, 0f)

    fun snapToGuidesWithOffset(pointF: PointF, offsetX: Float, offsetY: Float): PointF {
        if (!preferences.isSmartGuidesEnabled) {
            return pointF
        }
        // if we have two valid snap points we want to snap to the closer one
        val snapPoint = if (primarySnapPoint == null || secondarySnapPoint == null) {
            // Both candidates are shifted by the offset before comparison, while pointF itself is
            // compared unshifted.
            primarySnapPoint?.let { PointF(it.x + offsetX, it.y + offsetY) }
                ?: secondarySnapPoint?.let { PointF(it.x + offsetX, it.y + offsetY) }
        } else { // we have both, so we need to find the closest one
            primarySnapPoint!!.let { PointF(it.x + offsetX, it.y + offsetY) }
                .let { primarySnap ->
                    secondarySnapPoint!!.let { PointF(it.x + offsetX, it.y + offsetY) }.let { secondarySnap ->
                        if (distanceBetween(primarySnap, pointF) < distanceBetween(
                                secondarySnap,
                                pointF
                            )
                        ) {
                            primarySnap
                        } else {
                            secondarySnap
                        }
                    }
                }
        }

        // A snap point farther than snapThreshold from pointF is ignored, and the input point
        // comes back unchanged.
        return if (snapPoint == null || distanceBetween(snapPoint, pointF) > snapThreshold) {
            pointF
        } else {
            snapPoint
        }
    }

    /**
     * Updates orthogonal guide path based on the current origin and end points of the measurement along with other measurement points.
     */
    fun updateOrthogonalGuide(
        currentStartPoint: PointF,
        currentEndPoint: PointF,
        pointList: List<PointF>
    ) {
        if (!preferences.isSmartGuidesEnabled) {
            return
        }

        if (!guidesActive) {
            return
        }

        // we need more than two points to draw an orthogonal guide
        if (pointList.size <= 2) {
            return
        }

        // iterate over all other points in the measurement to find angles to guide to
        for (pointIdx in 0..(pointList.size - 2)) {
            val otherTargetPoint = pointList[pointIdx]
            // PointF equality compares coordinates, so any listed point equal to the current start
            // is skipped, not just the same object.
            if (currentStartPoint == otherTargetPoint) {
                continue // skip ourself
            }

            val angle = angleBetween(currentEndPoint, otherTargetPoint)

            // Only the first point with a near-orthogonal direction is used. The method returns
            // after it even when that snap is out of range and clears secondarySnapPoint.
            orthogonalGuideAngles.firstOrNull {
                it < angle + 5 && it > angle - 5
            }?.let { guideAngle ->
                val guidedAngleRadians = guideAngle * (Math.PI / 180)

                // The snap target sits this far from otherTargetPoint along the guide axis, on the
                // end point's side.
                val segmentLength = distanceBetween(currentEndPoint, otherTargetPoint)

                // calculate new end target position after angle adjustment
                val newSnapTargetX =
                    otherTargetPoint.x - (cos(guidedAngleRadians) * segmentLength).toFloat()
                val newSnapTargetY =
                    otherTargetPoint.y - (sin(guidedAngleRadians) * segmentLength).toFloat()

                PointF(newSnapTargetX, newSnapTargetY).let {
                    if (distanceBetween(it, currentEndPoint) < snapThreshold) {
                        guidePath.moveTo(otherTargetPoint.x, otherTargetPoint.y)
                        guidePath.lineTo(newSnapTargetX, newSnapTargetY)
                        secondarySnapPoint = it
                    } else {
                        secondarySnapPoint = null
                    }
                }
                return
            }
        }
    }

    /**
     * Updates orthogonal guide path based on the current origin and end points of the measurement along with other measurement points.
     * This function accounts for a scaling factor.
     */
    fun updateOrthogonalGuideScaled(
        currentStartPoint: PointF,
        currentEndPoint: PointF,
        pointList: List<PointF>,
        currentScale: Float
    ) {
        // Only the list is scaled. currentStartPoint and currentEndPoint are passed through
        // unchanged, so they must already be in the scaled space.
        val scaledPointList = pointList.map { point ->
            PointF().apply {
                this.x = point.x * currentScale
                this.y = point.y * currentScale
            }
        }
        updateOrthogonalGuide(currentStartPoint, currentEndPoint, scaledPointList)
    }

    fun clearGuides() {
        guidePath.reset()
    }

    fun draw(canvas: Canvas, localVisibleRect: Rect) {
        if (!guidePath.isEmpty) {
            // save/restore keeps the clip from affecting anything drawn on the canvas afterwards.
            canvas.save()
            canvas.clipRect(localVisibleRect)
            canvas.drawPath(guidePath, guidePaint)
            canvas.restore()
        }
    }
}
