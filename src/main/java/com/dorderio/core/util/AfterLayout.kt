package com.dorderio.core.util

import android.view.View
import androidx.fragment.app.Fragment

/** Runs [block] once the view is laid out with a size, unless [fragment] is gone by then. */
fun <V : View> V.afterLayout(fragment: Fragment?, block: V.() -> Unit) = onLaidOutWithFragment(fragment, block)

/** Runs [onLayout] with [view] once it is laid out with a size, unless [fragment] is gone by then. */
fun <V : View> onLaidOutWithFragment(view: V, fragment: Fragment?, onLayout: (V) -> Unit) = view.onLaidOutWithFragment(fragment) { onLayout(this) }
