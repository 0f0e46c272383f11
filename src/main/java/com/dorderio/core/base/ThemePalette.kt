package com.dorderio.core.base

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R

/** The theme's primary color. */
fun Fragment.primaryColor(): Int = colorPrimary(requireContext())

fun Context.primaryColor(): Int = colorPrimary(this)

fun primaryColor(view: View): Int = colorPrimary(view.context)

/** The brand color of the theme, its primary color. */
val Fragment.themeColor: Int get() = primaryColor()

fun primaryTextColor(context: Context): Int = context.foregroundColor()

val Context.textColor: Int get() = foregroundColor()

fun Context.themeBackgroundColor(): Int = backgroundColor(this)

/** The color of popups and menus drawn over the screen. */
fun Context.popupBackgroundColor(): Int = attributeColor(this, R.attr.colorSurface)

/** The color of field outlines when they hold no focus. */
fun outlineColor(context: Context): Int = attributeColor(context, R.attr.colorOutline)

/** The color shown where an image is still loading. */
fun Context.placeholderColor(): Int = iconPlaceholderColor()

/** The color [res], resolved against the theme of [view]. */
fun resolveColor(@ColorRes res: Int, view: View): Int = colorOf(view, res)
