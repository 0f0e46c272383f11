package com.dorderio.core.util

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat

fun TextView.applyTextColor(color: Int) = setTextColor(color)

@JvmName("applyTextColorTo")
fun applyTextColor(view: TextView, color: Int) = view.setTextColor(color)

/** Tints the image; a color of 0 takes the tint off. */
fun ImageView.applyTint(color: Int) = ImageViewCompat.setImageTintList(this, if (color == 0) null else ColorStateList.valueOf(color))

/** Colors the background, keeping the shape of a background drawable when there is one. */
fun View.applyBackgroundColor(color: Int) {
    if (background != null) backgroundTintList = ColorStateList.valueOf(color) else setBackgroundColor(color)
}
