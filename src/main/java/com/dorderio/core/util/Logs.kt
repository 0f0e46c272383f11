package com.dorderio.core.util

import android.util.Log

/** Logs [message] at debug priority. */
fun log(message: String) = L.log(Log.DEBUG, message)

fun log(priority: Int, message: String) = L.log(priority, message)

fun log(priority: Int, t: Throwable) = L.log(priority, t)

fun logThrowable(priority: Int, t: Throwable) = L.log(priority, t)

fun logThrowable(t: Throwable) = L.log(Log.ERROR, t)

fun logVerbose(message: String) = L.log(Log.VERBOSE, message)

fun logDebug(message: String) = L.log(Log.DEBUG, message)

fun logD(message: String) = logDebug(message)

fun debugLog(message: String) = logDebug(message)

fun debug(message: String) = logDebug(message)

fun d(message: String) = logDebug(message)

fun logMessage(message: String) = logDebug(message)

fun logInfo(message: String) = L.log(Log.INFO, message)

fun logI(message: String) = logInfo(message)

/** Logs this text at info priority. */
fun String.i() = logInfo(this)

fun logWarning(message: String) = L.log(Log.WARN, message)

fun logWarning(t: Throwable) = L.log(Log.WARN, t)

fun logWarning(message: String, t: Throwable) = L.log(Log.WARN, Exception(message, t))

fun logW(priority: Int, t: Throwable) = L.log(priority, t)

fun logE(t: Throwable) = L.log(Log.ERROR, t)

fun logWith(priority: Int, t: Throwable) = L.log(priority, t)

fun printLog(priority: Int, t: Throwable) = L.log(priority, t)

fun logPriority(priority: Int, message: String) = L.log(priority, message)

fun logAtPriority(priority: Int, message: String) = L.log(priority, message)

fun logPriorityThrowable(priority: Int, message: String, t: Throwable) = L.log(priority, Exception(message, t))

fun logExceptionAtPriority(priority: Int, t: Throwable) = L.log(priority, t)

/** Leaves a trail of what the user did, read back with the log of a later failure. */
fun breadcrumb(message: String) = L.log(Log.INFO, message)

/** Reports a failure that should not happen: it is logged at error priority. */
fun reportException(t: Throwable) = L.log(Log.ERROR, t)

@JvmName("reportThrowable")
fun report(t: Throwable) = reportException(t)

fun Throwable.report() = reportException(this)

@JvmName("reportErrorOf")
fun reportError(t: Throwable) = reportException(t)

fun Throwable.reportError() = reportException(this)

/** Reports a failure that the program recovers from: it is logged at warning priority. */
fun reportWarning(t: Throwable) = L.log(Log.WARN, t)

fun stackTraceText(t: Throwable): String = Log.getStackTraceString(t)

object LogUtils {
    fun debug(message: String) = logDebug(message)

    fun warn(message: String) = logWarning(message)

    fun error(t: Throwable) = reportException(t)
}

/** Logs [t] at error priority. */
@JvmName("logErrorOf")
fun logError(t: Throwable) = L.log(Log.ERROR, t)

fun Throwable.logError() = L.log(Log.ERROR, this)

fun logError(message: String) = L.log(Log.ERROR, message)

/** The id of the setup intent; null when it has none. */
val com.stripe.android.model.SetupIntent.setupIntentId: String? get() = id
