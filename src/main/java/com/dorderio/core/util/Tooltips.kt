package com.dorderio.core.util

import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.TooltipCompat
import com.dorderio.core.base.string

/** Shows the string [res] as this view's tooltip on long press and hover. */
fun View.setTooltip(@StringRes res: Int) = TooltipCompat.setTooltipText(this, string(res))

/** Shows the string [res] in a toast next to [view] on long press. */
class TooltipOnLongClickListener(private val view: View, @StringRes private val res: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View) = view.showToastNearRes(res)
}

/** Names the action of this button for accessibility and shows it as its tooltip. */
fun View.setActionHintText(text: CharSequence?) {
    contentDescription = text
    TooltipCompat.setTooltipText(this, text)
}

fun View.setActionHint(@StringRes res: Int) = setActionHintText(string(res))
