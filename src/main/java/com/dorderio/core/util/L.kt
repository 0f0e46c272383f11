package com.dorderio.core.util

import android.util.Log

/** The program's log: every helper below writes to logcat under the tag "Dorderio". */
object L {
    const val TAG = "Dorderio"

    fun log(priority: Int, message: String) {
        Log.println(priority, TAG, message)
    }

    fun log(priority: Int, t: Throwable) {
        Log.println(priority, TAG, Log.getStackTraceString(t))
    }
}

object Logger {
    fun debug(message: String) = L.log(Log.DEBUG, message)

    fun d(message: String) = L.log(Log.DEBUG, message)

    fun error(t: Throwable) = L.log(Log.ERROR, t)
}

fun logException(priority: Int, t: Throwable) = L.log(priority, t)

fun logException(t: Throwable) = L.log(Log.ERROR, t)

fun logError(priority: Int, t: Throwable) = L.log(priority, t)
