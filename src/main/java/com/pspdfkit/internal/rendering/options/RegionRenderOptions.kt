/*
 * Data class pairing an offset point with a full page size, both defaulting to zero.
 */
package com.pspdfkit.internal.rendering.options

import android.graphics.Point
import android.util.Size

internal data class RegionRenderOptions(
        val offset: Point = Point(0, 0),
        val fullPageSize: Size = Size(0, 0),
)
