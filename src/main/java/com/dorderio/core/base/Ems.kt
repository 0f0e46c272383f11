package com.dorderio.core.base

/** This many spacing units (dp) in pixels, as padding and margins take them. */
val Int.ems: Int get() = dp(this)
