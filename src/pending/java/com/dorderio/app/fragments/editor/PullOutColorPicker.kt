package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.core.base.Destination
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils

/** The editor's colour panel: the design's colours, the brand kit's colours and a custom colour editor under tabs. */
class PullOutColorPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_COLOR_PICKER

    override fun addPages() {
        addPage(Screen.COLORS, R.string.colors)
        addPage(Screen.BRAND_KIT_COLORS, R.string.brand_kit_colors)
        addPage(Screen.CUSTOM_COLOR_PICKER, R.string.custom_color)
    }

    override fun onPageCreated(i: Int, page: Destination?, pageFragment: ScreenFragment) {
        super.onPageCreated(i, page, pageFragment)

        // Each page starts with this panel's arguments (restrictions, picking flow, element type).
        CoreUtils.argumentsOf(pageFragment).putAll(CoreUtils.argumentsOf(this))
    }
}
