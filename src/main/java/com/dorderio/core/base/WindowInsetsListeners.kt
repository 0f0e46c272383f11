package com.dorderio.core.base

import android.view.View
import android.view.WindowInsets

/** [View.setOnApplyWindowInsets] with the view given after the block. */
fun setOnApplyWindowInsets(block: View.(WindowInsets) -> Unit, view: View) = view.setOnApplyWindowInsets(block)
