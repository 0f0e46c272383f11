package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import dagger.hilt.android.AndroidEntryPoint

/** Exports a project: shows the export options screen with the intent's extras as its arguments. */
@AndroidEntryPoint(ContainerActivity::class)
class ExportActivity : Hilt_ExportActivity() {
    override val startScreen get() = Screen.EXPORT_OPTIONS
}
