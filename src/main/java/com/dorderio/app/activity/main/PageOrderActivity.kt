package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import dagger.hilt.android.AndroidEntryPoint

/** Orders a project's pages: shows the page order screen with the intent's extras as its arguments. */
@AndroidEntryPoint(ContainerActivity::class)
class PageOrderActivity : Hilt_PageOrderActivity() {
    override val startScreen get() = Screen.PAGE_ORDER
}
