package com.dorderio.core.util

import android.view.View
import com.dorderio.core.base.initialPadding

/** Sets the bottom padding to the view's own plus [inset]. */
fun View.applyBottomInset(inset: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, initialPadding().bottom + inset)
}
