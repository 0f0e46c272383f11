package com.dorderio.app.utilities

import android.view.View

/** Takes this view out of the layout (GONE). */
fun View.hide() {
    visibility = View.GONE
}
