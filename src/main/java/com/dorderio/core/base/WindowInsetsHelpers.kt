package com.dorderio.core.base

import android.view.View
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.appbar.AppBarLayout

/** The inset on the side where lines start: the left one, or the right one in right-to-left languages. */
@Suppress("DEPRECATION")
fun WindowInsets.startInset(): Int = if (isRtl()) systemWindowInsetRight else systemWindowInsetLeft

/**
 * Passes each inset dispatch to [block], with this view as receiver, so it can keep its content clear
 * of the navigation bar. The insets are consumed when [consume] is true, else they go on to children.
 */
fun View.setOnApplyNavigationBarInset(consume: Boolean = false, block: View.(WindowInsetsCompat) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        v.block(insets)
        if (consume) WindowInsetsCompat.CONSUMED else insets
    }
    ViewCompat.requestApplyInsets(this)
}

/** Pads this view by the system bars' insets, on top of the padding that it had. */
fun View.setupInsets() {
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

fun AppBarLayout.liftOnScroll(lift: Boolean) {
    isLiftOnScroll = lift
}
