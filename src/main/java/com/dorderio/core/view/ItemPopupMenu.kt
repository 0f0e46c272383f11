package com.dorderio.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.PopupMenu

/**
 * The popup menu of a list row: [setItemTitles] gives items other titles than their menu
 * resource, and the items in [buttonIds] show with their icons, like the row's buttons.
 */
class ItemPopupMenu(context: Context, anchor: View) : PopupMenu(context, anchor) {
    private val titles = LinkedHashMap<Int, Int>()

    /** The ids of the items that act as the row's buttons; they keep their icons. */
    var buttonIds: IntArray = IntArray(0)

    /** Titles by item id, applied to the items there are now and to those [inflate] adds. */
    fun setItemTitles(vararg itemTitles: Pair<Int, Int>) {
        for ((id, title) in itemTitles)
            titles[id] = title
        applyTitles()
    }

    override fun inflate(@MenuRes menuRes: Int) {
        super.inflate(menuRes)
        applyTitles()
    }

    @SuppressLint("RestrictedApi")
    override fun show() {
        // Only the button items keep an icon; the icons show when there are any.
        var hasIcons = false
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId in buttonIds)
                hasIcons = hasIcons || item.icon != null
            else
                item.icon = null
        }
        setForceShowIcon(hasIcons)
        super.show()
    }

    private fun applyTitles() {
        for ((id, @StringRes title) in titles)
            menu.findItem(id)?.setTitle(title)
    }
}
