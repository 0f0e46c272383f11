package com.dorderio.core.util

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat

/** This color with its alpha set to [alpha], 0 to 255. */
fun Int.withAlpha(alpha: Int): Int = ColorUtils.setAlphaComponent(this, alpha)

@JvmName("withAlphaOf")
fun withAlpha(color: Int, alpha: Int): Int = color.withAlpha(alpha)

/** Tints the image of this view with [color]. */
fun ImageView.tint(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

fun tintImage(color: Int, view: ImageView) = view.tint(color)

/** Tints the background of [view] with [color]. */
fun tintBackground(view: View, color: Int) = ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))

/**
 * True when text asked in [color] should show in the custom [accent] instead: [color] is the theme's
 * own accent, whatever its alpha, and [accent] differs from it.
 */
fun shouldUseCustomColor(accent: Int, color: Int): Boolean {
    val themeAccent = com.dorderio.core.base.accentColor(com.dorderio.core.base.appContext)
    return accent != themeAccent && (color and 0xFFFFFF) == (themeAccent and 0xFFFFFF)
}
