package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** The position of this screen in its pager, from the "page" argument that the pager puts; 0 without one. */
fun Fragment.argPosition(): Int = arguments?.getInt("page", 0) ?: 0

/** The name this screen shows, from the "argName" argument; null without one. */
fun Fragment.argName(): String? = arguments?.getString("argName")
