package com.dorderio.core.util

import android.view.View
import androidx.annotation.StringRes

/** Shows the string [text] as the view's tooltip on long press or hover. */
fun addTooltip(@StringRes text: Int, view: View) = view.setTooltip(text)

/** A long click that shows the string of a view's action next to it. */
typealias HintOnLongClickListener = TooltipOnLongClickListener
