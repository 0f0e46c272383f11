package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** The position that a list screen opens at, as its arguments give it ("argInitialPosition"); 0 without it. */
fun Fragment.initialPositionArgument(): Int = arguments?.getInt("argInitialPosition", 0) ?: 0
