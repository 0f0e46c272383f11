package com.dorderio.core.util

import android.view.View
import androidx.fragment.app.Fragment

/** The view [id] of the fragment's view, looked up on each read. */
fun <V : View> Fragment.viewById(id: Int): ViewIdDelegate<V> = ViewIdDelegate(this, id)

fun <V : View> Fragment.viewBinding(id: Int): ViewIdDelegate<V> = ViewIdDelegate(this, id)
