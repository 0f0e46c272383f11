package com.dorderio.app

/** Logs failures that the program recovers from, at warning priority (see [com.dorderio.core.util.logWarning]). */
object ErrorLogger {
    @JvmStatic
    fun warn(message: String, t: Throwable) = com.dorderio.core.util.logWarning(message, t)

    @JvmStatic
    fun logWarning(message: String, t: Throwable) = warn(message, t)
}
