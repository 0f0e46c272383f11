package com.dorderio.app.activity

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/** Walks a new premium user through his brand kit's setup, from its welcome screen. */
class SetupBrandKitActivity : ContainerActivity() {
    override val startScreen get() = super.startScreen ?: Screen.BRAND_KIT_WELCOME
}
