package com.dorderio.core.util

import android.content.Context
import android.widget.TextView
import com.dorderio.core.base.customAccentColor

/**
 * Shows this view's text in the custom accent of [context] (see [customAccentColor]) when the text
 * is in the app's own accent, keeping its alpha; otherwise leaves it as it is.
 */
fun TextView.applyWhitelabel(context: Context) {
    val color = currentTextColor
    customAccentColor(context)?.let { accent ->
        if (shouldUseCustomColor(accent, color))
            setTextColor(withAlpha(accent, color ushr 24))
    }
}
