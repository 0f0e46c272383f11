package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Convert a size expressed in [Dp] into the equivalent size expressed in px.
 *
 * See also [pxToDp].
 */
fun Dp.toPx(density: Density): Float = with(density) { toPx() }

/**
 * Convert a size in [px] into the equivalent size in [Dp].
 *
 * See also [Dp.toPx].
 */
fun Float.pxToDp(density: Density): Dp = with(density) { toDp() }

/** Convert a size in integral Pixels into the equivalent size in [Dp]. */
fun Int.pxToDp(density: Density): Dp = with(density) { toDp() }

/**
 * Convert a scalable pixel expressed as [Float] into the equivalent size expressed in [TextUnit].
 */
fun Float.pxToSp(density: Density): TextUnit = with(density) { toSp() }
