package com.dorderio.app.utilities

/** Facts about the app for the texts that name it. */
object AppDetails {
    /** The app's name as the user sees it. */
    fun appName(): String = com.dorderio.app.utilities.appName()
}
