package com.dorderio.core.util

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** The behavior of the bottom sheet that holds this view, or null when it is in none. */
fun View.bottomSheetBehavior(): BottomSheetBehavior<View>? {
    var v: View? = this
    while (v != null) {
        @Suppress("UNCHECKED_CAST")
        ((v.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<View>)?.let { return it }
        v = v.parent as? View
    }
    return null
}

val View.bottomSheetBehavior: BottomSheetBehavior<View>? get() = bottomSheetBehavior()
