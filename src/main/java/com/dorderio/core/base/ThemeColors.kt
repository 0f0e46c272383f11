package com.dorderio.core.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils as AndroidColorUtils
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R

/** The color [res], resolved against the theme of [context]. */
fun colorOf(@ColorRes res: Int, context: Context): Int = ContextCompat.getColor(context, res)

fun colorOf(context: Context, @ColorRes res: Int): Int = colorOf(res, context)

fun colorOf(fragment: Fragment, @ColorRes res: Int): Int = colorOf(res, fragment.requireContext())

fun colorOf(view: View, @ColorRes res: Int): Int = colorOf(res, view.context)

fun fragmentColor(fragment: Fragment, @ColorRes res: Int): Int = colorOf(fragment, res)

fun viewColor(view: View, @ColorRes res: Int): Int = colorOf(view, res)

@JvmName("contextColorOf")
fun Context.colorOf(@ColorRes res: Int): Int = colorOf(res, this)

@JvmName("fragmentColorOf")
fun Fragment.colorOf(@ColorRes res: Int): Int = colorOf(res, requireContext())

/** The accent of this context's theme, the color that marks highlighted text. */
val Context.colorOf: Int get() = accentColor(this)

fun Context.getCompatColor(@ColorRes res: Int): Int = colorOf(res, this)

fun Fragment.colorAttr(@ColorRes res: Int): Int = colorOf(res, requireContext())

fun color(@ColorRes res: Int, context: Context? = appContext): Int = colorOf(res, context ?: appContext)

/** The color [res], or null when it does not exist. */
fun colorOrNull(@ColorRes res: Int, context: Context = appContext): Int? =
    try {
        colorOf(res, context)
    } catch (e: android.content.res.Resources.NotFoundException) {
        null
    }

fun accentColor(context: Context): Int = attributeColor(context, R.attr.colorAccent)

/** The accent colour of [view]'s theme. */
fun accentColor(view: android.view.View): Int = accentColor(view.context)

@JvmName("contextAccentColor")
fun Context.accentColor(): Int = accentColor(this)

fun Fragment.accentColor(): Int = accentColor(requireContext())

val View.accentColor: Int get() = accentColor(context)

fun colorAccent(context: Context): Int = accentColor(context)

fun colorPrimary(context: Context): Int = attributeColor(context, R.attr.colorPrimary)

val Fragment.colorPrimary: Int get() = colorPrimary(requireContext())

/** The color that marks the focused or selected view. */
fun highlightColor(view: View): Int = accentColor(view.context)

fun colorOnAccent(context: Context): Int = attributeColor(context, R.attr.colorOnSecondary)

fun backgroundColor(context: Context): Int = attributeColor(context, android.R.attr.colorBackground)

fun backgroundColor(fragment: Fragment): Int = backgroundColor(fragment.requireContext())

/** The window background colour of [activity]'s theme; transparent without an activity. */
fun backgroundColor(activity: android.app.Activity?): Int = activity?.let { backgroundColor(it as Context) } ?: 0

/** The window background colour of [activity]'s theme; picked over the other overloads for an activity at hand. */
@JvmName("activityBackgroundColor")
fun backgroundColor(activity: android.app.Activity): Int = backgroundColor(activity as Context)

@JvmName("contextBackgroundColor")
fun Context.backgroundColor(): Int = backgroundColor(this)

val Context.colorBackground: Int get() = backgroundColor(this)

val android.view.View.colorBackground: Int get() = context.colorBackground

fun Fragment.foregroundColor(): Int = requireContext().foregroundColor()

fun Context.foregroundColor(): Int = attributeColor(this, android.R.attr.textColorPrimary)

/** The primary text colour of [context]'s theme; of the application's without a context. */
fun defaultTextColor(context: Context?): Int = (context ?: appContext).foregroundColor()

val View.defaultTextColor: Int get() = defaultTextColor(context)

fun Context.buttonTextColor(): Int = attributeColor(this, R.attr.colorOnPrimary)

/** The color of disabled content: the primary text color at 38% opacity. */
val Context.colorDisabled: Int get() = AndroidColorUtils.setAlphaComponent(foregroundColor(), 97)

fun iconActiveColor(context: Context): Int = activeIconColor(context)

fun iconInactiveColor(context: Context): Int = inactiveIconColor(context)

fun Context.iconColor(): Int = attributeColor(this, R.attr.colorControlNormal)

/** The background of an image that is still loading. */
fun Context.iconPlaceholderColor(): Int = attributeColor(this, R.attr.colorControlHighlight)

/** The color used when no other is at hand: the theme's accent. */
fun fallbackColor(context: Context): Int = accentColor(context)

fun fallbackColor(fragment: Fragment): Int = accentColor(fragment.requireContext())

fun isNightMode(context: Context = appContext): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

fun isLightColor(color: Int): Boolean = AndroidColorUtils.calculateLuminance(color) > 0.5

fun contrastRatio(foreground: Int, background: Int): Float =
    AndroidColorUtils.calculateContrast(foreground, AndroidColorUtils.setAlphaComponent(background, 255)).toFloat()

/** "#RRGGBB" of [color]; its alpha is dropped. */
fun colorToHex(color: Int): String = String.format("#%06X", 0xFFFFFF and color)

fun hexColor(color: Int): String = colorToHex(color)

fun hexString(color: Int): String = colorToHex(color)

/** Reads [hex] of [digits] hex digits ("RRGGBB" with 6, "AARRGGBB" with 8), with or without "#"; null when it is no such color. */
fun colorFromHex(digits: Int, hex: String): Int? {
    val value = hex.trim().removePrefix("#")
    if (value.length != digits) return null
    return try {
        Color.parseColor("#$value")
    } catch (e: IllegalArgumentException) {
        null
    }
}

fun Context.getCompatDrawable(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

fun Fragment.drawableOf(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(requireContext(), res)

fun Context.drawable(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

/** The drawable that the theme attribute [attr] names. */
fun Context.attrDrawable(attr: Int): Drawable? {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true) || value.resourceId == 0) return null
    return ContextCompat.getDrawable(this, value.resourceId)
}

/** The colour that the theme attribute [attr] names, in the fragment's theme. */
fun androidx.fragment.app.Fragment.attributeColor(attr: Int): Int = attributeColor(requireContext(), attr)
