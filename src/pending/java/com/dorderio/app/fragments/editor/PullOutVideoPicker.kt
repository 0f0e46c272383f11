package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.core.base.Destination
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils

/** The editor's video panel: the device's videos and the brand kit's videos under tabs. */
class PullOutVideoPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_VIDEO_PICKER

    override fun addPages() {
        addPage(Screen.DEVICE_VIDEO_PICKER, R.string.videos)
        addPage(Screen.BRAND_KIT_VIDEOS, R.string.my_assets)
    }

    override fun onPageCreated(i: Int, page: Destination?, pageFragment: ScreenFragment) {
        super.onPageCreated(i, page, pageFragment)

        // Each page starts with this panel's arguments (restrictions, picking flow, element type).
        CoreUtils.argumentsOf(pageFragment).putAll(CoreUtils.argumentsOf(this))
    }
}
