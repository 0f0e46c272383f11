package com.dorderio.app.utilities

import android.content.Context
import androidx.annotation.FontRes

/** The app's fonts: the bundled family that its texts are set in by default, by weight and slant. */
object Fonts {
    @FontRes
    var regular = 0
        private set

    @FontRes
    var italic = 0
        private set

    @FontRes
    var bold = 0
        private set

    @FontRes
    var boldItalic = 0
        private set

    @FontRes
    var semibold = 0
        private set

    @FontRes
    var semiboldItalic = 0
        private set

    /** Sets the font resources of the default family, each one of [context]'s font resources. */
    fun setDefaults(
        context: Context,
        @FontRes regular: Int,
        @FontRes italic: Int,
        @FontRes bold: Int,
        @FontRes boldItalic: Int,
        @FontRes semibold: Int,
        @FontRes semiboldItalic: Int
    ) {
        this.regular = regular
        this.italic = italic
        this.bold = bold
        this.boldItalic = boldItalic
        this.semibold = semibold
        this.semiboldItalic = semiboldItalic
    }
}
