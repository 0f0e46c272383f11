package com.dorderio.app.activity

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import dagger.hilt.android.AndroidEntryPoint

/** Resizes a project's page: shows the format selection screen with the intent's extras as its arguments. */
@AndroidEntryPoint(ContainerActivity::class)
class ResizeActivity : Hilt_ResizeActivity() {
    override val startScreen get() = Screen.FORMAT_SELECTION
}
