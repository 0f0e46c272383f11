package com.dorderio.app.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.dorderio.app.model.Size

/** A placeholder of [size] (in pixels) in [color]; see-through without a color. */
fun placeholderDrawable(context: Context?, size: Size, @ColorInt color: Int?): Drawable =
    if (color == null) blankPlaceholder(context, size) else createPlaceholder(context, size, color)

@JvmName("contextPlaceholderDrawable")
fun Context?.placeholderDrawable(size: Size, @ColorInt color: Int?): Drawable = placeholderDrawable(this, size, color)
