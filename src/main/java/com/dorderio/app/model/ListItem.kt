package com.dorderio.app.model

import android.graphics.drawable.Drawable
import com.dorderio.core.fragment.OptionItem

/**
 * A row of an options or picker list: its title as text or as a string resource, its icon as a
 * drawable or as a drawable resource, and where it sorts. Each member defaults to none.
 */
interface ListItem : OptionItem {
    val titleId: Int? get() = null
    override val title: String? get() = null
    val iconId: Int? get() = null
    override val icon: Drawable? get() = null
    override val contentDescription: String? get() = null

    override val titleRes: Int? get() = titleId
    override val iconRes: Int? get() = iconId

    /** String resource of the line under the title, if any. */
    val descriptionRes: Int? get() = null

    val sortIndex: Int get() = 0

    /** The number under which the item is kept in saved state: its place among its kind's items; -1 for none. */
    val code: Int get() = (this as? Enum<*>)?.ordinal ?: -1

    /** The measured size of the row's preview, for rows that show one; other rows keep none. */
    var previewSize: Size?
        get() = null
        set(value) {}
}
