package com.dorderio.core.util

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

// The view helpers in the form that takes the view as its first argument.

/** Tints [view] with [color]: an image's picture, a button's background and icon, else the background. */
fun tint(view: View, @ColorInt color: Int) {
    when (view) {
        is ImageView -> view.tint(color)
        is MaterialButton -> view.backgroundTintList = ColorStateList.valueOf(color)
        else -> tintBackground(view, color)
    }
}

/** Puts [px] pixels of space around each item of [recyclerView]. */
fun setSpacing(recyclerView: RecyclerView, px: Int) = recyclerView.setSpacing(px)

/** Shows the drawable [res] in [view]; 0 clears it. */
fun setImageRes(view: ImageView, @DrawableRes res: Int) = view.setImageResource(res)

/** Shows the string [res] in [view]. */
fun setTextRes(view: TextView, @StringRes res: Int) = view.setTextRes(res)
