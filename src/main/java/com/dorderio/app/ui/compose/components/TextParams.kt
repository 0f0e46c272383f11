package com.dorderio.app.ui.compose.components

import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes

/**
 * How [CoreText] shows its text: the view's style, colour, line limit and gravity, and its size in
 * sp, fixed ([textSize]) or fitted between [autoSizeMin] and [autoSizeMax].
 */
data class TextParams(
    @StyleRes val style: Int? = null,
    @ColorInt val color: Int? = null,
    val maxLines: Int? = null,
    val gravity: Int = Gravity.START or Gravity.CENTER_VERTICAL,
    val textSize: Int? = null,
    val autoSizeMin: Int? = null,
    val autoSizeMax: Int? = null
)
