package com.dorderio.core.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/** Resource, color and size helpers under one name, for callers in Kotlin and Java. */
object ColorUtils {
    @JvmStatic
    fun getString(@StringRes id: Int): String = appContext.getString(id)

    @JvmStatic
    fun string(@StringRes id: Int): String = getString(id)

    @JvmStatic
    fun format(@StringRes id: Int, vararg args: Any?): String = formatString(id, *args)

    @JvmStatic
    fun formatString(@StringRes id: Int, vararg args: Any?): String = com.dorderio.core.base.formatString(id, *args)

    /** The color written as "#RRGGBB", "#AARRGGBB" or a color name; null when it is none. */
    @JvmStatic
    fun parseColor(hex: String?): Int? {
        val value = hex?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            Color.parseColor(if (value[0].isLetterOrDigit() && value.length in setOf(6, 8) && value.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) "#$value" else value)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp(dp)

    @JvmStatic
    fun drawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)

    /** The color of the theme attribute [attr], or [fallback] when the theme has none. */
    @JvmStatic
    fun attrColor(context: Context, attr: Int, fallback: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return fallback
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    fun gson(): com.google.gson.Gson = plainGson
}

/** The color of the theme attribute [attr] in [context]'s theme, or [fallback] when there is none. */
fun attrColor(context: Context?, attr: Int, fallback: Int): Int =
    if (context == null) fallback else ColorUtils.attrColor(context, attr, fallback)
