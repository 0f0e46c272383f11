package com.dorderio.core.fragment

import android.graphics.drawable.Drawable

/** A row of an [OptionsScreenFragment]: an icon (drawable or resource) and a title (text or resource). */
interface OptionItem {
    val icon: Drawable? get() = null
    val iconRes: Int? get() = null
    val title: CharSequence? get() = null
    val titleRes: Int? get() = null
    val contentDescription: CharSequence? get() = null
}
