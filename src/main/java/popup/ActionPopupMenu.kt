package popup

import android.content.Context
import android.view.View
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.PopupMenu

/**
 * A popup menu of actions on [anchor]; titles given with [setTitles] replace those of the menu's
 * items as the menu is inflated.
 */
class ActionPopupMenu(context: Context, anchor: View, gravity: Int) : PopupMenu(context, anchor, gravity) {
    private val titles = mutableMapOf<Int, Int>()

    /** Gives each item id the title of its string resource, now and in menus inflated later. */
    fun setTitles(vararg idTitles: Pair<Int, Int>) {
        idTitles.forEach { (id, title) -> titles[id] = title }
        applyTitles()
    }

    override fun inflate(@MenuRes menuRes: Int) {
        super.inflate(menuRes)
        applyTitles()
    }

    private fun applyTitles() {
        titles.forEach { (id, @StringRes title) -> menu.findItem(id)?.setTitle(title) }
    }
}
