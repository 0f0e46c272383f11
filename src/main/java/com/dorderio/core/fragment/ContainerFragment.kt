package com.dorderio.core.fragment

/** A screen that a container activity or pager shows: the program's [ScreenFragment]. */
typealias ContainerFragment = ScreenFragment
