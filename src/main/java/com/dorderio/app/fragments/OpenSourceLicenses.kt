/*
 * Shows the open_source_libraries string array as a list, one item_option row per entry, with the
 * entry's text as the row's title.
 */
package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R

/** The open-source libraries that the app is built with, and their licences. */
class OpenSourceLicenses : RecyclerScreenFragment<String>() {

    override val screen = Screen.OPEN_SOURCE_LICENSES

    override fun defaultItems(): List<String> = resources.getStringArray(R.array.open_source_libraries).toList()

    override fun getItemLayout(viewType: Int) = R.layout.item_option

    override fun createViewHolder(v: View, viewType: Int) = object : ItemViewHolder(v) {
        override fun bind(position: Int, item: String) {
            // The view is looked up again on each bind; if item_option has no tvTitle the lookup
            // gives null and the row stays blank.
            v.findViewById<TextView>(R.id.tvTitle)?.text = item
        }
    }
}
