package com.dorderio.app.model

import android.graphics.drawable.Drawable

/**
 * A row of an options or picker list: its title as text or as a string resource, its icon as a
 * drawable or as a drawable resource, and where it sorts. Each member defaults to none.
 */
interface ListItem {
    val titleId: Int? get() = null
    val title: String? get() = null
    val iconId: Int? get() = null
    val icon: Drawable? get() = null
    val contentDescription: String? get() = null

    /** String resource of the line under the title, if any. */
    val descriptionRes: Int? get() = null

    val sortIndex: Int get() = 0
}
