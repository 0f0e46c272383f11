package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen

/** The editor's video panel: the device's videos and the brand kit's videos under tabs. */
class PullOutVideoPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_VIDEO_PICKER

    override fun addPages() {
        addPage(Screen.DEVICE_VIDEO_PICKER, R.string.videos)
        addPage(Screen.BRAND_KIT_VIDEOS, R.string.my_assets)
    }
}
