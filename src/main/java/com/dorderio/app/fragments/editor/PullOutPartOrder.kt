package com.dorderio.app.fragments.editor

import com.dorderio.app.Screen

/** The video part order pulled out over the video editor; like [PullOutPageOrder] it takes no window insets. */
class PullOutPartOrder : VideoPartOrder() {

    override val screen: Screen = Screen.PULL_OUT_PART_ORDER

    override fun hasInsets(): Boolean = false
}
