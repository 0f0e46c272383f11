package com.dorderio.core.base

/** A page a pager shows: one of the program's screens. */
typealias Destination = ScreenInfo
