package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo

/** A web page on a screen of its own: the address under the "text" extra, in the program's web screen. */
class WebContainerActivity : ContainerActivity() {
    override val startScreen: ScreenInfo get() = Screen.WEB

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getStringExtra("text")?.let { intent.putExtra("argUrl", it) }
        super.onCreate(savedInstanceState)
    }
}
