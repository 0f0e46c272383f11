package com.dorderio.core.base

import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import java.util.WeakHashMap

private val initialPadding = WeakHashMap<View, Rect>()

/** The padding the view had before any inset was added to it. */
internal fun View.initialPadding(): Rect =
    initialPadding.getOrPut(this) { Rect(paddingLeft, paddingTop, paddingRight, paddingBottom) }

/**
 * Pads the view by the system window insets on the sides asked for, [horizontal] (left and right)
 * and [vertical] (top and bottom), on top of its own padding, at each inset dispatch.
 */
@Suppress("DEPRECATION")
fun View.fitSystemWindowInsets(horizontal: Boolean, vertical: Boolean) {
    val base = initialPadding()
    setOnApplyWindowInsets { insets ->
        setPadding(
            base.left + if (horizontal) insets.systemWindowInsetLeft else 0,
            base.top + if (vertical) insets.systemWindowInsetTop else 0,
            base.right + if (horizontal) insets.systemWindowInsetRight else 0,
            base.bottom + if (vertical) insets.systemWindowInsetBottom else 0
        )
    }
}

/** Pads a list by the system bars at its sides and bottom, so its last rows scroll clear of them. */
@Suppress("DEPRECATION")
fun View.applyWindowInsets() {
    val base = initialPadding()
    setOnApplyWindowInsets { insets ->
        setPadding(
            base.left + insets.systemWindowInsetLeft,
            base.top,
            base.right + insets.systemWindowInsetRight,
            base.bottom + insets.systemWindowInsetBottom
        )
    }
}

fun View.applyInsetPadding() = applyWindowInsets()

/** The system window insets at the left and right together. */
@Suppress("DEPRECATION")
fun horizontalInset(insets: WindowInsets): Int = insets.systemWindowInsetLeft + insets.systemWindowInsetRight
