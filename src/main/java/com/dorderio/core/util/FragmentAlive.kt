package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** True while the fragment is added, not being removed and its activity not destroyed; the same as [Fragment.isAlive]. */
fun Fragment.isAlive(): Boolean = isAlive

@JvmName("isFragmentAlive")
fun isAlive(fragment: Fragment): Boolean = fragment.isAlive()
