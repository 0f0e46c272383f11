package com.dorderio.core.base

/** A screen of the program, as the screens that name themselves call it. */
typealias IScreen = ScreenInfo
