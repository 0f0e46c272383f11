/*
 * Reads colors from the current theme: an attribute that points to a color resource is loaded from
 * that resource, a literal color is used as it is, and an attribute the theme lacks gives 0 or the
 * caller's default.
 */
package com.dorderio.core.base

import android.content.Context
import android.util.TypedValue
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R

fun attributeColor(context: Context, attr: Int): Int {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(attr, value, true)) {
        // A nonzero resourceId means the attribute refers to a color resource; otherwise data
        // holds the ARGB value itself.
        if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    } else 0
}

/**
 * The fragment must be attached, since requireContext throws otherwise.
 */
fun attributeColor(fragment: Fragment, attr: Int) = attributeColor(fragment.requireContext(), attr)

fun activeIconColor(context: Context) = attributeColor(context, R.attr.iconActive)

fun inactiveIconColor(context: Context) = attributeColor(context, R.attr.iconInactive)

/** The colour of the theme's [attr]; [default] when the theme has none. */
fun Context.attributeColor(attr: Int, default: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) {
        if (value.resourceId != 0) getColor(value.resourceId) else value.data
    } else default
}
