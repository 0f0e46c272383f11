package com.dorderio.app.utilities.test

import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuItemCompat

/**
 * A key that UI tests find a view by: the dotted path of the key in the tree below, put on the view as its
 * content description (as [com.dorderio.app.model.VideoPart] does with [key]). A suffix tells apart the rows
 * of a list that share one key.
 */
open class TestKey(parent: TestKey?, name: String) {
    val key: String = if (parent == null) name else "${parent.key}.$name"

    fun keyFor(suffix: String?): String = if (suffix == null) key else "$key.$suffix"

    fun set(view: View?, suffix: String? = null) {
        view?.contentDescription = keyFor(suffix)
    }

    fun set(item: MenuItem?, suffix: String? = null) {
        item?.let { MenuItemCompat.setContentDescription(it, keyFor(suffix)) }
    }

    override fun toString() = key
}

/** Clears the key that a recycled row may still hold. */
fun View.resetTestKey() {
    contentDescription = null
}
