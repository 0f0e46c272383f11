package com.dorderio.core.util

import android.view.View
import androidx.annotation.IdRes

/** The view [id] under this view; it must be there. */
inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById(id)
