package com.dorderio.app.fragments

import com.dorderio.app.Screen

/** The projects that the community shares, newest first, read from the back-end page by page. */
class ExploreProjects : UserProjects() {
    override val screen: Screen get() = Screen.EXPLORE_PROJECTS

    override val feedKey: String get() = "explore"

    override val showsFolders: Boolean get() = false

    override fun feedPath(nextPage: Int): String = String.format("explore/loadmore/modified/%s", nextPage)
}
