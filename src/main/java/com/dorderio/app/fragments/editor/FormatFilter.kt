package com.dorderio.app.fragments.editor

import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.model.FormatSection

/**
 * [FormatOrder.filterByUnit] for a list of one kind of section: keeps the sections of kind [T]
 * that the unit filter leaves, with their formats filtered. Without [clone] the sections are the
 * given ones; a clone is a plain [FormatSection] and is kept only when [T] is that.
 */
inline fun <reified T : FormatSection> FormatOrder.filterItems(items: List<T>, clone: Boolean = true): List<T> =
    filterByUnit(items, clone).filterIsInstance<T>()
