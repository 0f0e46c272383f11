package com.dorderio.core.fragment

import android.graphics.drawable.Drawable

/** An item that a picker lists: its title, from text or from a string resource, and its icon. */
interface PickerItem {
    val title: String?
    val titleId: Int?
    val icon: Drawable? get() = null
    val iconId: Int? get() = null
    val contentDescription: String? get() = title
}
