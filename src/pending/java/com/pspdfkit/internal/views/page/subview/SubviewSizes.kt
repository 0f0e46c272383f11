package com.pspdfkit.internal.views.page.subview

import com.pspdfkit.internal.datastructures.BitmapSize
import com.pspdfkit.internal.datastructures.area
import com.pspdfkit.internal.datastructures.scale
import kotlin.math.sqrt

/**
 * Scales given page view size to the largest pixel count equal to or smaller than desired count, while still
 * taking the page view size dimensions into account.
 *
 * @param pageViewSize Original page view bitmap size that needs to be scaled to the maximum allowed pixel count.
 * @param maximumPixelCount Maximum pixel count for the resulting bitmap.
 * @return Calculated page view bitmap size, or [BitmapSize.Companion.empty] if either the original size or maximum pixel count is zero.
 */
internal fun scaleToMaxPixelCount(pageViewSize: BitmapSize, maximumPixelCount: Int): BitmapSize {
    // Any of the sizes zero... return a zero size page view bitmap.
    if (pageViewSize.area() == 0 || maximumPixelCount == 0) {
        // Returning before the division below also keeps a zero pixel count from ever being used
        // as a divisor.
        return BitmapSize.empty()
    }

    val actualPixelCount = pageViewSize.width * pageViewSize.height

    // If the desired pixel count is equal or greater than the one needed, it means we can still use the original
    // page size without having to scale it down.
    return if (actualPixelCount <= maximumPixelCount) {
        // The same instance is returned unchanged when it already fits.
        pageViewSize
    } else {
        // Let's take the ratio of the desired pixel count to the one needed, and take the square root.
        // That's the scaling magnitude that we need.
        val scalingMagnitude = sqrt(maximumPixelCount.toFloat() / actualPixelCount)
        // Scaling both sides by the square root scales the area by the ratio. For 2000x1000
        // (2,000,000 px) with a maximum of 500,000, the ratio is 0.25, the magnitude is 0.5 and
        // the result is 1000x500.
        pageViewSize.scale(scalingMagnitude)
    }
}
