/*
 * Shows the strings of the array resource as tappable rows, and marks the row whose text matches
 * the answer already saved, so a step opened again shows the earlier pick.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.widget.TextView
import androidx.annotation.ArrayRes
import com.dorderio.app.fragments.showScreen
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R

/** A setup step asking one question: the answer tapped is kept in the user's prefs under [key] and reported, then [next] opens. */
abstract class SetupChoicePage : RecyclerScreenFragment<String>() {

    @get:ArrayRes
    abstract val choicesRes: Int

    abstract val key: String

    abstract val next: ScreenInfo?

    override fun defaultItems(): List<String> = resources.getStringArray(choicesRes).toList()

    override fun getItemLayout(viewType: Int) = R.layout.item_option

    override fun createViewHolder(v: View, viewType: Int) = object : ItemViewHolder(v) {
        override fun bind(position: Int, item: String) {
            v.findViewById<TextView>(R.id.tvTitle)?.text = item
            // Rows are matched by text, not by position: rows with the same text are all marked,
            // and no row is marked while nothing is stored under key.
            v.isSelected = item == userPrefs.getString(key, null)
        }
    }

    override fun onItemClick(v: View, position: Int) {
        val choice = items[position]
        userPrefs.edit().putString(key, choice).apply()
        Analytics.track(key, mapOf("value" to choice))
        // With no next screen the whole activity finishes, which ends the setup.
        next?.let { showScreen(it) } ?: activity?.finish()
    }
}
