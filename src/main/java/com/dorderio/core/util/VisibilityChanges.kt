package com.dorderio.core.util

import android.view.View
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.fadeOut

/** Sets [visibility] on [view] straight away. */
fun applyVisibility(visibility: Int, view: View) {
    view.visibility = visibility
}

/** Moves the view to [visibility] with a short fade; nothing happens when it is there already. */
fun View.changeVisibility(visibility: Int) {
    if (this.visibility == visibility) return
    if (visibility == View.VISIBLE) fadeIn() else fadeOut(gone = visibility == View.GONE)
}

fun changeVisibility(visibility: Int, view: View) = view.changeVisibility(visibility)
