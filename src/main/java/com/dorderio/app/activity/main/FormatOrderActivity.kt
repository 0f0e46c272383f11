package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import dagger.hilt.android.AndroidEntryPoint

/** Orders the user's formats and their sections: shows the format order screen with the intent's extras as its arguments. */
@AndroidEntryPoint(ContainerActivity::class)
class FormatOrderActivity : Hilt_FormatOrderActivity() {
    override val startScreen get() = Screen.FORMAT_ORDER
}
