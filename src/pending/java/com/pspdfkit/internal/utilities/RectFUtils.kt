package com.pspdfkit.internal.utilities

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.model.BoundingBox

/** Flips the rectangle vertically by swapping top and bottom. */
internal fun RectF.flipVertically() {
    // Only top and bottom are swapped. Left and right stay as they are.
    val tmpY = top
    top = bottom
    bottom = tmpY
}

internal fun RectF.center(): PointF = PointF((left + right) / 2f, (top + bottom) / 2f)

/** Sorts the rectangle and flips it vertically if it wasn't already flipped.  */
fun RectF.normalize() {
    // After sort(), top <= bottom, so the flip leaves top >= bottom. A zero-height rectangle is
    // not flipped.
    sort()
    if (top < bottom) {
        flipVertically()
    }
}

/**
 * Converts Android [android.graphics.RectF] into our model representation of a rectangle.
 *
 * @return [BoundingBox] from this [android.graphics.RectF].
 */
internal fun RectF.toModelRect(): BoundingBox {
    // The fields are passed through unchanged, with no sorting.
    return BoundingBox(left, top, right, bottom)
}
