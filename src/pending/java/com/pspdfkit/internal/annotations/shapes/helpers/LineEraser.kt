/*
 * Erases parts of point lines: every point closer than half the line width plus the eraser radius
 * to any erase position is dropped. Each line is then split at the dropped points into the runs
 * that remain. Untouched lines are returned as the same list, and kept runs are subList views of
 * the input lists.
 */
package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.PointF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.pow

internal object LineEraser {

    @JvmStatic
    fun eraseLines(
        lines: List<List<PointF>>,
        lineWidth: Float,
        eraseRadius: Float,
        vararg erasedPoints: PointF,
    ): List<List<PointF>> {
        // Squared erase tolerance measured from the center of each point in the line.
        val thresholdSquared = (lineWidth / 2f + eraseRadius).toDouble().pow(2.0).toFloat()
        val result = ArrayList<List<PointF>>(lines.size)
        // Reused for each line and filled in ascending order without duplicates, because the inner
        // loop breaks after the first hit.
        val removeIndices = ArrayList<Int>()
        for (line in lines) {
            removeIndices.clear()
            val size = line.size
            for (i in 0 until size) {
                val currentPoint = line[i]
                for (erasePoint in erasedPoints) {
                    // The comparison is strict, so a point lying exactly on the threshold distance
                    // is kept.
                    if (thresholdSquared > MathUtils.distanceSquared(
                            currentPoint.x,
                            currentPoint.y,
                            erasePoint.x,
                            erasePoint.y
                        )
                    ) {
                        removeIndices.add(i)
                        break
                    }
                }
            }
            val newLine = line
            if (removeIndices.isNotEmpty()) {
                var lastIndex = 0
                // Example with 5 points and indices [1,2] removed: subList(0,1) is added, index 2
                // adds nothing, and then subList(3,5) is added. A line whose points are all
                // removed adds nothing.
                for (index in removeIndices) {
                    if (index - lastIndex > 0) {
                        result.add(newLine.subList(lastIndex, index))
                    }
                    lastIndex = index + 1
                }
                if (lastIndex < newLine.size) {
                    result.add(newLine.subList(lastIndex, newLine.size))
                }
            } else {
                result.add(line)
            }
        }
        return result
    }
}
