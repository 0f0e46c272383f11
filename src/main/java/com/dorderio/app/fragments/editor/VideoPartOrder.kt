package com.dorderio.app.fragments.editor

import com.dorderio.app.Screen

/** The order of a video project's parts, shown like the page order of a design. */
open class VideoPartOrder : PageOrder() {

    override val screen: Screen = Screen.VIDEO_PART_ORDER
}
