package com.dorderio.app.fragments

import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.appendPath
import com.dorderio.app.Screen

/** The help center, a web page of the back-end. */
class HelpCenter : WebScreen() {

    override val screen = Screen.HELP_CENTER

    override val url: String get() = arguments?.getString("argUrl") ?: ApiUrls.baseUrl.appendPath("help")
}
