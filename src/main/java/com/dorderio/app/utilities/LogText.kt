package com.dorderio.app.utilities

/** The most characters of a text that a log line or a reported error carries. */
private const val MAX_LOG_LENGTH = 1000

/** [text] cut to [MAX_LOG_LENGTH] characters, with an ellipsis where it was cut. */
fun truncateForLog(text: String): String =
    if (text.length <= MAX_LOG_LENGTH) text else text.take(MAX_LOG_LENGTH) + "…"

/** This URL without its query and fragment, which may carry tokens, for a log line. */
val String.loggableUrl: String get() = truncateForLog(substringBefore('#').substringBefore('?'))

/** This URL or path in a form that a log line may show (see [loggableUrl]). */
fun String.toLoggable(): String = loggableUrl

/** [message] with the id of the signed-in user, to tell whose data a reported error came from. */
fun withUserInfo(message: String): String = "$message (user: ${userId.ifEmpty { "signed out" }})"

/** This text without control characters other than line breaks and tabs, to put in a JSON value; null stays null. */
fun String?.sanitizeForJson(): String? = this?.filter { !it.isISOControl() || it == '\n' || it == '\t' }

/** Log lines that are also kept for the next crash report. */
object LogReporter {
    @JvmStatic
    fun log(message: String) = Logger.log(message, toCrashlytics = true)
}
