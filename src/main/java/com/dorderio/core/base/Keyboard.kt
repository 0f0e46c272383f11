package com.dorderio.core.base

import android.view.View
import com.dorderio.core.util.hideKeyboard as hideViewKeyboard

/** Closes the soft keyboard that [view]'s window shows. */
fun hideKeyboard(view: View) = view.hideViewKeyboard()
