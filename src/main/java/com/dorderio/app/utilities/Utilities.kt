package com.dorderio.app.utilities

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.dorderio.core.base.dpPx

object Utilities {
    /** A round swatch filled with [fillColor] and ringed with [strokeColor]. */
    fun create(strokeColor: Int, fillColor: Int): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(fillColor)
        setStroke(2f.dpPx.toInt(), strokeColor)
        setSize(24f.dpPx.toInt(), 24f.dpPx.toInt())
    }
}
