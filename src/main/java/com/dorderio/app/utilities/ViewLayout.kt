package com.dorderio.app.utilities

import android.view.View

/** Sets the layout width of this view (in pixels, or MATCH_PARENT -1, WRAP_CONTENT -2) and lays it out again. */
fun View.setLayoutWidth(width: Int) {
    val params = layoutParams ?: return
    if (params.width != width) {
        params.width = width
        layoutParams = params
    }
}
