package com.dorderio.app.utilities

/** The micro app that this build is (its flavour names a [MicroApp]); null for the full app. */
val microApp: MicroApp?
    get() = MicroApp.entries.firstOrNull { it.name.equals(flavorName, ignoreCase = true) }

/** True when this build is a micro app, which offers only its own formats. */
fun isRestrictedFlavor(): Boolean = microApp != null

/** True when the build shows every format, the full app and the micro apps with an "all" tab. */
fun showsAllFormats(): Boolean = microApp?.showAllTab ?: true

/** What this build of the app is: its name and, for a micro app, the keys of its formats. */
object Flavor {
    val appName: String get() = appName()

    /** The format keys a micro app offers; null for the full app. */
    val formatKeys: List<String>? get() = microApp?.formatIds?.toList()
}
