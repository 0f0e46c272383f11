package com.dorderio.core.util

import android.view.View
import androidx.fragment.app.Fragment

/** Runs [block] once the view is laid out with a size, unless [fragment] is gone by then. */
fun <V : View> V.afterLayout(fragment: Fragment?, block: V.() -> Unit) = onLaidOutWithFragment(fragment, block)
