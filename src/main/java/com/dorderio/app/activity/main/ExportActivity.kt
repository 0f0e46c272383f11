package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import dagger.hilt.android.AndroidEntryPoint

/** Exports a project: shows the export options screen with the intent's extras as its arguments. */
@AndroidEntryPoint(ContainerActivity::class)
class ExportActivity : Hilt_ExportActivity() {

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)

        if (savedInstanceState == null)
            showFragment(Screen.EXPORT_OPTIONS.create().apply { arguments = Bundle(intent.extras ?: Bundle()) })
    }
}
