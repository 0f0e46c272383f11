package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.core.base.Destination
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils

/** The editor's element panel: shapes, stickers and online elements under tabs. */
class PullOutElementPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_ELEMENT_PICKER

    override fun addPages() {
        addPage(Screen.SHAPE_PICKER, R.string.shapes)
        addPage(Screen.STICKER_PICKER, R.string.stickers)
        addPage(Screen.ONLINE_ELEMENT_PICKER, R.string.stock)
    }

    override fun onPageCreated(i: Int, page: Destination?, pageFragment: ScreenFragment) {
        super.onPageCreated(i, page, pageFragment)

        // Each page starts with this panel's arguments (restrictions, picking flow, element type).
        CoreUtils.argumentsOf(pageFragment).putAll(CoreUtils.argumentsOf(this))
    }
}
