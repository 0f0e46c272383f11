package com.dorderio.core.base

import kotlin.math.roundToInt

/** [value] rounded to the nearest whole pixel. */
fun round(value: Float): Int = value.roundToInt()
