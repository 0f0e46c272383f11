package com.dorderio.app.utilities

import com.dorderio.app.model.Size

/**
 * [width] x [height] scaled, keeping its aspect ratio, to the largest size that fits in
 * [maxWidth] x [maxHeight]: 200 x 100 in 100 x 100 gives 100 x 50. A size with no area is
 * returned as it is.
 */
fun fitSize(width: Number, height: Number, maxWidth: Number, maxHeight: Number): Size {
    val w = width.toFloat()
    val h = height.toFloat()
    if (w <= 0f || h <= 0f) return Size(w, h)

    val scale = minOf(maxWidth.toFloat() / w, maxHeight.toFloat() / h)
    return Size(w * scale, h * scale)
}

/**
 * [size] scaled, keeping its aspect ratio, to fit in the share [fraction] of [container]: a
 * 100 x 15 text box in a 1000 x 1000 canvas at .65 becomes 650 x 97.5.
 */
fun fitSize(size: Size, container: Size, fraction: Float): Size =
    fitSize(size.width, size.height, container.width * fraction, container.height * fraction)

fun aspectFitSize(size: Size, container: Size, fraction: Float): Size = fitSize(size, container, fraction)
