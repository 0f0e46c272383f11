package com.dorderio.core.util

import androidx.fragment.app.Fragment

// The plain values that a screen is opened with, read from its arguments.

/** The "item" string argument, the main item the screen was opened with. */
fun Fragment.argumentString(): String? = itemArg

/** The "argInt" number argument; -1 when absent. */
fun Fragment.argumentInt(): Int = arguments?.getInt("argInt", -1) ?: -1
