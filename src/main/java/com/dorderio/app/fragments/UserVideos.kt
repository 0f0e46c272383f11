package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.model.VideoProject

/**
 * The user's video projects: they are kept on the device (in his prefs), so the list shows them
 * all at once, newest first, without asking the back-end.
 */
class UserVideos : UserProjects() {
    override val screen: Screen get() = Screen.USER_VIDEOS

    override val feedKey: String get() = "videos"

    override val canLoadMore: Boolean get() = false

    override val showsFolders: Boolean get() = false

    /** Shows the stored video projects in place of the list's rows. */
    override fun fetchItems(refresh: Boolean) {
        setItems(VideoProject.storedProjects().reversed())
    }
}
