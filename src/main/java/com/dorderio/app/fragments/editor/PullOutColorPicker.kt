package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen

/** The editor's colour panel: the design's colours, the brand kit's colours and a custom colour editor under tabs. */
class PullOutColorPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_COLOR_PICKER

    override fun addPages() {
        addPage(Screen.COLORS, R.string.colors)
        addPage(Screen.BRAND_KIT_COLORS, R.string.brand_kit_colors)
        addPage(Screen.CUSTOM_COLOR_PICKER, R.string.custom_color)
    }
}
