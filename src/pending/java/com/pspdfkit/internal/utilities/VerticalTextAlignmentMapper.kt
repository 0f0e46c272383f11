package com.pspdfkit.internal.utilities

import android.view.Gravity
import com.pspdfkit.annotations.VerticalTextAlignment

/**
 * Returns the [Gravity] value corresponding to a [VerticalTextAlignment] enum value.
 */
fun toGravity(verticalTextAlignment: VerticalTextAlignment): Int {
    // The when is exhaustive, so a new enum constant will not compile until it is mapped. CENTER
    // uses CENTER_VERTICAL and leaves horizontal gravity unset.
    return when (verticalTextAlignment) {
        VerticalTextAlignment.TOP -> Gravity.TOP
        VerticalTextAlignment.BOTTOM -> Gravity.BOTTOM
        VerticalTextAlignment.CENTER -> Gravity.CENTER_VERTICAL
    }
}
