package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import com.dorderio.app.model.Size

/**
 * A plain drawable of [color] whose own size is [size] (in pixels), so that an image view laid
 * out for it keeps the size of the image that replaces it.
 */
@Suppress("UNUSED_PARAMETER")
fun createPlaceholder(context: Context?, size: Size, @ColorInt color: Int): Drawable = GradientDrawable().apply {
    setColor(color)
    setSize(size.width.toInt(), size.height.toInt())
}

/** A see-through placeholder of [size] (in pixels). */
fun blankPlaceholder(context: Context?, size: Size): Drawable = createPlaceholder(context, size, Color.TRANSPARENT)
