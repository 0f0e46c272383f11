package com.dorderio.core.base

import androidx.annotation.StringRes
import com.google.gson.Gson

/** Elevation of toolbars and raised headers: 4dp in pixels. */
val defaultElevation: Float get() = toPx(4)

/** The base helpers, for the Java callers. */
object AppUtils {
    /** Activities alive in the program; the application's activity callbacks count them. */
    @JvmField
    var activityCount = 0

    /** The program's Gson, for Java callers; set again when the application puts its own in. */
    @JvmField
    var gson: Gson = com.dorderio.core.base.gson

    @JvmStatic
    fun formatString(@StringRes id: Int, args: Array<Any?>): String = com.dorderio.core.base.formatString(id, *args)

    @JvmStatic
    fun toolbarElevation(): Float = defaultElevation

    /** The colour [resId] for [context]'s theme. */
    @JvmStatic
    fun getColor(context: android.content.Context, resId: Int): Int = androidx.core.content.ContextCompat.getColor(context, resId)

    /** The drawable [resId] for [context]'s theme. */
    @JvmStatic
    fun getDrawable(context: android.content.Context, resId: Int): android.graphics.drawable.Drawable? =
        androidx.core.content.ContextCompat.getDrawable(context, resId)
}
