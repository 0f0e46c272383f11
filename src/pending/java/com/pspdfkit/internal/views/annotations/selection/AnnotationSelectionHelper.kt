package com.pspdfkit.internal.views.annotations.selection

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationScaleHandles

/**
 * Helper for selection handle ordering and rotated annotation sizes; all members live in the
 * companion object.
 */
internal class AnnotationSelectionHelper {

    companion object {

        private val cornerHandles =
            listOf(
                AnnotationScaleHandles.Corner.TOP_LEFT,
                AnnotationScaleHandles.Corner.TOP_RIGHT,
                AnnotationScaleHandles.Corner.BOTTOM_RIGHT,
                AnnotationScaleHandles.Corner.BOTTOM_LEFT,
            )

        private val edgeHandles =
            listOf(
                AnnotationScaleHandles.Corner.TOP_CENTER,
                AnnotationScaleHandles.Corner.CENTER_RIGHT,
                AnnotationScaleHandles.Corner.BOTTOM_CENTER,
                AnnotationScaleHandles.Corner.CENTER_LEFT,
            )

        /**
         * Corner handles, in clockwise order starting at the top left.
         */
        fun getCornerHandles() = cornerHandles

        /**
         * Edge handles, in clockwise order starting at the top center.
         */
        fun getEdgeHandles() = edgeHandles

        /**
         * Get the index of the first scale handle for the given page rotation (0, 90, 180 or 270).
         * Any other rotation maps to 0.
         */
        fun rotationToIndex(pageRotation: Int): Int {
            // Each 90° of page rotation moves the start back one place in the clockwise handle
            // list. Callers wrap with "and 3", so 90 gives 3 and the next handles are 0, 1 and 2.
            return when (pageRotation) {
                0 -> 0
                90 -> 3
                180 -> 2
                270 -> 1
                else -> 0
            }
        }

        /**
         * Get the size of the annotation bounding box as a rect at the origin, adjusted for rotation.
         */
        fun getRotatedBoundingBox(annotation: Annotation): RectF {
            val bounds = annotation.boundingBox
            // sort() orders the edges so width() and height() are never negative.
            bounds.sort()

            // Only a sum of exactly 90 or 270 after the modulo swaps the sides: 270 + 180 gives 90
            // and swaps, while negative sums such as -90 keep the order.
            val totalRotation = (annotation.internal.rotation + annotation.internal.pageRotation) % 360

            return RectF(
                0f,
                0f,
                // Flip the width and height if the annotation's rotation is 90 or 270 degrees.
                if (totalRotation == 90 || totalRotation == 270) bounds.height() else bounds.width(),
                if (totalRotation == 90 || totalRotation == 270) bounds.width() else bounds.height(),
            )
        }
    }
}
