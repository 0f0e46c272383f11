package com.dorderio.core.base

/** A screen of the program, as the fragments that show one name it. */
typealias IScreen = ScreenInfo
