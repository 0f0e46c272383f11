package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import dagger.hilt.android.AndroidEntryPoint

/** Lets the user pick a format to create a design in: shows the format selection screen with the intent's extras as its arguments. */
@AndroidEntryPoint(ContainerActivity::class)
class FormatSelectionActivity : Hilt_FormatSelectionActivity() {
    override val startScreen get() = Screen.FORMAT_SELECTION
}
