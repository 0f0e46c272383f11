package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.utilities.userId

/** The projects of the users whom the user follows, newest first, read from the back-end page by page. */
class FriendsProjects : UserProjects() {
    override val screen: Screen get() = Screen.FRIENDS_PROJECTS

    override val feedKey: String get() = "friends"

    override val showsFolders: Boolean get() = false

    override fun feedPath(nextPage: Int): String = String.format("friends/getprojectsforapp/%s/%s", nextPage, userId)
}
