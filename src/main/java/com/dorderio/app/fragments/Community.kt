package com.dorderio.app.fragments

import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.appendPath
import com.dorderio.app.Screen

/** The users' community, a web page of the back-end. */
class Community : WebScreen() {

    override val screen = Screen.COMMUNITY

    override val url: String get() = ApiUrls.baseUrl.appendPath("community")
}
