package com.dorderio.app.fragments

import com.dorderio.app.Screen

/** A web page, the one at the "argUrl" argument. */
class SimpleWeb : WebScreen() {

    override val screen = Screen.WEB
}
