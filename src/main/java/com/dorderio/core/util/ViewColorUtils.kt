package com.dorderio.core.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

object ViewColorUtils {
    /** Shows the drawable [res] in [view]; 0 shows none. */
    fun setImage(view: ImageView, @DrawableRes res: Int) = view.setImageResource(res)

    fun setText(view: TextView, @StringRes res: Int) = view.setText(res)

    fun setPaddingVertical(view: View, px: Int) = view.setPadding(view.paddingLeft, px, view.paddingRight, px)

    /** Paints the background of [view] in [color]. */
    fun applyColor(view: View?, color: Int) = view?.setBackgroundColor(color)
}
