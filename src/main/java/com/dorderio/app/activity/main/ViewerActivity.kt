package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/** Shows a project or template to look at: the viewer overview screen with the intent's extras as its arguments. */
class ViewerActivity : ContainerActivity() {
    override val startScreen get() = Screen.VIEWER_OVERVIEW
}
