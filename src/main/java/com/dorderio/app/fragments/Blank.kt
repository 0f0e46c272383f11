package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.core.fragment.ScreenFragment

/** An empty screen, for a page that has nothing to show yet. */
class Blank : ScreenFragment() {

    override val screen = Screen.BLANK
}
