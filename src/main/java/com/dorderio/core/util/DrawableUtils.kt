package com.dorderio.core.util

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    /** A copy of [drawable] tinted with [color], so other users of the same resource keep theirs. */
    @JvmStatic
    fun tint(drawable: Drawable?, color: Int): Drawable? =
        drawable?.mutate()?.let { DrawableCompat.wrap(it) }?.also { DrawableCompat.setTint(it, color) }
}
