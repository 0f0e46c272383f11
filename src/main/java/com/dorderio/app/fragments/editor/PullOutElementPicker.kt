package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen

/** The editor's element panel: shapes, stickers and online elements under tabs. */
class PullOutElementPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_ELEMENT_PICKER

    override fun addPages() {
        addPage(Screen.SHAPE_PICKER, R.string.shapes)
        addPage(Screen.STICKER_PICKER, R.string.stickers)
        addPage(Screen.ONLINE_ELEMENT_PICKER, R.string.stock)
    }
}
