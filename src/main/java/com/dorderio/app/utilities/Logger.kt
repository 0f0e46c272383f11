package com.dorderio.app.utilities

/** The app's log of what the user does: lines go to the in-app log, events to [Analytics]. */
object Logger {
    /** Writes [message] to the log; [toCrashlytics] also leaves it with the next crash report. */
    @JvmStatic
    @JvmOverloads
    fun log(message: String, toCrashlytics: Boolean = false) {
        Analytics.log(message)
        if (toCrashlytics) CrashReporter.log(message)
    }

    /** Records the event [name] and writes it to the log. */
    @JvmStatic
    fun event(name: String) = Analytics.track(name, toLog = true, toEvents = true)

    /** Records the event [name]. */
    @JvmStatic
    fun track(name: String) = Analytics.track(name)

    /** Records the event [name] with its [extras]. */
    @JvmStatic
    fun trackWithExtras(name: String, extras: Map<String, Any?>) = Analytics.track(name, extras)
}

/** Writes [message] to the app's log (see [Logger.log]). */
fun log(message: String) = Logger.log(message)
