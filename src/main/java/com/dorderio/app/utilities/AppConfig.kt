package com.dorderio.app.utilities

/** The app's settings that texts and store calls read. */
object AppConfig {
    /** The app's name as the user sees it. */
    val appName: String get() = com.dorderio.app.utilities.appName()

    fun appName(): String = appName

    /** The name the AI goes by: the one the user's company gives it, else the app's name. */
    val aiBrandName: String
        get() = currentCompany?.branding?.get("ai_name")?.toString()?.takeIf { it.isNotEmpty() } ?: appName
}
