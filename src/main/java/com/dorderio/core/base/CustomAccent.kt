package com.dorderio.core.base

import android.content.Context
import com.solrelix.dorderio.R

/**
 * The accent of [context]'s theme when it differs from the app's own (a branded screen), else
 * null.
 */
fun customAccentColor(context: Context): Int? =
    attributeColor(context, R.attr.colorAccent).takeIf { it != accentColor(appContext) }
