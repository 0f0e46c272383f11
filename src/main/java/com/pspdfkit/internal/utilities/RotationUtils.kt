package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF

import java.util.ArrayList

/**
 * Rotates the given points around a given point in clockwise direction.
 *
 * @param pointsToRotate The points to rotate.
 * @param centrePoint The centre point to rotate around.
 * @param rotationDelta Rotation amount in degrees.
 */
internal fun rotatePoints(
    pointsToRotate: List<PointF>,
    centrePoint: PointF,
    rotationDelta: Float
): List<PointF> {
    if (pointsToRotate.isEmpty()) {
        // Empty input is returned as the same instance, not a copy.
        return pointsToRotate
    }

    val matrix = Matrix()
    // Positive degrees turn clockwise on Android's y-down screen, so rotating (1,0) by 90 around
    // (0,0) gives (0,1).
    matrix.postRotate(rotationDelta, centrePoint.x, centrePoint.y)

    val outlinePts = ArrayList<PointF>(pointsToRotate.size)
    for (point in pointsToRotate) {
        // Each result is a new PointF, and the input points are left unchanged.
        val mappedPoints = floatArrayOf(point.x, point.y)
        matrix.mapPoints(mappedPoints)
        outlinePts.add(PointF(mappedPoints[0], mappedPoints[1]))
    }

    return outlinePts
}
