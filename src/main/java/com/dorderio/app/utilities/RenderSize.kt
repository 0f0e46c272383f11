package com.dorderio.app.utilities

import com.dorderio.core.base.displayMetrics

/**
 * Use to specify the pixel size or render quality to use when rendering images.
 */
enum class RenderSize (val quality: Int) {
    /**
     * Sized based on the display's smallest dimension
     */
    TINY(60) {
        override val pixelSize: Int get() {
            val minDimension = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            // On a 1080x2400 display: min is 1080, so the size is 180. Integer division truncates.
            return minDimension / 6
        }
    },

    /**
     * Sized based on the display's smallest dimension
     */
    SMALL(75) {
        override val pixelSize: Int get() {
            val minDimension = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            // On the same 1080x2400 display: 1080 / 3 = 360.
            return minDimension / 3
        }
    },

    /**
     * Sized based on the display's smallest dimension
     */
    MEDIUM(80) {
        // Uses the full shortest side. Sizes are recomputed on every read and never cached.
        override val pixelSize: Int get() = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
    },

    /**
     * Sized based on the display's longest dimension
     */
    LARGE(95) {
        // Uses the longest side, e.g. 2400 on a 1080x2400 display.
        override val pixelSize: Int get() = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
    ;

    abstract val pixelSize: Int

    /** The width that a page is drawn at: its [pixelSize]. */
    val width: Int get() = pixelSize
}
