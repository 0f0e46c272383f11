package com.dorderio.core.base

import android.content.res.Resources
import androidx.annotation.DimenRes
import kotlin.math.roundToInt

/** The dimension [res] in whole pixels. */
fun pixelSize(@DimenRes res: Int): Int = appContext.resources.getDimensionPixelSize(res)

fun resDimen(@DimenRes res: Int): Int = pixelSize(res)

/** [dp] density-independent pixels in whole pixels. */
fun px(dp: Int): Int = dp(dp)

fun pxF(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

/** [px] pixels in density-independent pixels. */
fun pxToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).roundToInt()

fun dimen(@DimenRes res: Int): Int = pixelSize(res)

/** The dimension resource in whole pixels. */
val Int.dimen: Int get() = pixelSize(this)
