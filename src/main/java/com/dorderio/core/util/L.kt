/*
 * Sends the program's log through L: each L.log call writes a line to logcat under TAG, then hands
 * the same priority to LogHooks, which passes it only to hooks registered for that priority. The
 * three L.log forms differ in which hook callback runs. Logger and the top-level functions forward
 * to L at fixed priorities, apart from Logger's toast and tint.
 */
package com.dorderio.core.util

import android.content.Context
import android.util.Log

/** The program's log: every helper below writes to logcat under the tag "Dorderio". */
object L {
    const val TAG = "Dorderio"

    /**
     * Logcat gets the line before any hook runs, so a hook that throws leaves the line written but
     * passes its exception to the caller.
     */
    fun log(priority: Int, message: String) {
        Log.println(priority, TAG, message)
        LogHooks.onMessage(priority, message)
    }

    fun log(priority: Int, t: Throwable) {
        Log.println(priority, TAG, Log.getStackTraceString(t))
        LogHooks.onThrowable(priority, t)
    }

    /**
     * Logcat gets the message and the stack trace joined by a newline, while hooks receive them
     * separately.
     */
    fun log(priority: Int, message: String, t: Throwable) {
        Log.println(priority, TAG, message + "\n" + Log.getStackTraceString(t))
        LogHooks.onMessageAndThrowable(priority, message, t)
    }

    fun debug(message: String) = log(Log.DEBUG, message)

    fun info(message: String) = log(Log.INFO, message)

    fun warn(message: String) = log(Log.WARN, message)

    fun warning(t: Throwable) = log(Log.WARN, t)

    fun error(t: Throwable) = log(Log.ERROR, t)

    /** The throwable's class and message on one line, with those of its causes. */
    fun summary(t: Throwable): String =
        generateSequence(t) { it.cause?.takeIf { cause -> cause !== it } }.take(5)
            .joinToString(" <- ") { it.javaClass.simpleName + (it.message?.let { m -> ": $m" } ?: "") }

    /** The throwable's full stack trace, with its causes. */
    fun stackTrace(t: Throwable): String = Log.getStackTraceString(t)
}

/**
 * Most members are JvmStatic for Java; i, w, report and error(priority, t) are not, so Java
 * reaches them through Logger.INSTANCE.
 */
object Logger {
    @JvmStatic
    fun debug(message: String) = L.log(Log.DEBUG, message)

    @JvmStatic
    fun d(message: String) = L.log(Log.DEBUG, message)

    @JvmStatic
    fun error(t: Throwable) = L.log(Log.ERROR, t)

    fun i(message: String) = L.log(Log.INFO, message)

    fun w(message: String) = L.log(Log.WARN, message)

    fun error(priority: Int, t: Throwable) = L.log(priority, t)

    /**
     * Goes through reportException, which logs at error priority, so this ends the same as
     * error(t).
     */
    fun report(t: Throwable) = reportException(t)

    @JvmStatic
    fun debug(t: Throwable) = L.log(Log.DEBUG, t)

    @JvmStatic
    fun d(t: Throwable) = debug(t)

    @JvmStatic
    fun log(message: String) = debug(message)

    @JvmStatic
    fun e(message: String) = L.log(Log.ERROR, message)

    @JvmStatic
    fun error(message: String) = e(message)

    @JvmStatic
    fun error(message: String, t: Throwable) = L.log(Log.ERROR, message, t)

    @JvmStatic
    fun warn(message: String) = L.log(Log.WARN, message)

    @JvmStatic
    fun warn(message: String, t: Throwable) = L.log(Log.WARN, message, t)

    @JvmStatic
    fun toast(context: Context?, message: CharSequence?) = iToast(context, message?.toString())

    @JvmStatic
    fun log(priority: Int, t: Throwable) = L.log(priority, t)

    @JvmStatic
    fun warning(message: String) = warn(message)

    @JvmStatic
    fun logDebug(message: String) = debug(message)

    @JvmStatic
    fun logException(t: Throwable) = error(t)

    @JvmStatic
    fun logError(message: String, t: Throwable) = error(message, t)

    @JvmStatic
    fun showToast(context: Context?, message: CharSequence?) = toast(context, message)

    /** Tints [view]'s image with the colour [colorRes]. */
    @JvmStatic
    fun tint(view: android.widget.ImageView, colorRes: Int) =
        view.setColorFilter(androidx.core.content.ContextCompat.getColor(view.context, colorRes))

    @JvmStatic
    fun warn(t: Throwable) = L.log(Log.WARN, t)
}

fun logException(priority: Int, t: Throwable) = L.log(priority, t)

/**
 * Hooks see this as a throwable with no message; logError(message, t) below wraps both in one
 * Exception, so it also reaches the throwable-only callback.
 */
fun logException(t: Throwable) = L.log(Log.ERROR, t)

fun logError(priority: Int, t: Throwable) = L.log(priority, t)

/** Logs [t] as an error, under [message]. */
fun logError(message: String, t: Throwable) = L.log(Log.ERROR, Exception(message, t))
