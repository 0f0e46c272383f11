package com.dorderio.core.base

import android.view.View

/** Shows the view, fading it in from transparent over [duration] ms. */
fun View.fadeIn(duration: Int = 200) {
    animate().cancel()
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(1f).setDuration(duration.toLong()).start()
}

/** Fades the view out over [duration] ms, then hides it: GONE when [gone], else INVISIBLE. */
fun View.fadeOut(duration: Int = 200, gone: Boolean = false) {
    animate().cancel()
    val hidden = if (gone) View.GONE else View.INVISIBLE
    if (visibility != View.VISIBLE) {
        visibility = hidden
        return
    }
    animate().alpha(0f).setDuration(duration.toLong()).withEndAction {
        visibility = hidden
        alpha = 1f
    }.start()
}

/** Fades the view out over [duration] ms and takes it out of the layout. */
fun View.animateHide(duration: Int) = fadeOut(duration, true)
