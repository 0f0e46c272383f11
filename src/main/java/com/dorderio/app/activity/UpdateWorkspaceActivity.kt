package com.dorderio.app.activity

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo

/** Brings the company's workspace up to date after an upgrade ([Screen.UPDATE_WORKSPACE]); it closes with that screen's result. */
class UpdateWorkspaceActivity : ContainerActivity() {
    override val startScreen: ScreenInfo get() = Screen.UPDATE_WORKSPACE
}
