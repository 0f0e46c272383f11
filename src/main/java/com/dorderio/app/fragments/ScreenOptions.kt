package com.dorderio.app.fragments

import android.view.View
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.OptionItem
import com.dorderio.core.fragment.OptionsScreenFragment

/** A row that opens the screen [page]; its title is the string resource [titleRes]. */
class ScreenOption(val page: ScreenInfo, override val titleRes: Int, vararg val args: Pair<String, Any?>) : OptionItem

/** A list of screens to go to: a tap on a row opens its screen, with this screen's arguments passed on. */
abstract class ScreenOptions : OptionsScreenFragment<ScreenOption>() {

    abstract val options: List<ScreenOption>

    override fun defaultItems() = options

    override fun onItemClick(v: View, position: Int) {
        val option = items[position]
        showScreen(option.page, *(passedArgs() + option.args).toTypedArray())
    }
}
