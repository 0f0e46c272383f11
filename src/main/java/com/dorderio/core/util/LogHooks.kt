package com.dorderio.core.util

import java.util.concurrent.CopyOnWriteArrayList

/** Receivers of the program's log at chosen priorities (crash reporting, the in-app log, ...). */
object LogHooks {
    private class Hook(
        val message: (String) -> Unit,
        val throwable: (Throwable) -> Unit,
        val messageAndThrowable: (String, Throwable) -> Unit,
        val priorities: Set<Int>
    )

    private val hooks = CopyOnWriteArrayList<Hook>()

    /** Hands each log line of one of [priorities] to the callback that fits what was logged. */
    fun add(
        message: (String) -> Unit,
        throwable: (Throwable) -> Unit,
        messageAndThrowable: (String, Throwable) -> Unit,
        vararg priorities: Int
    ) {
        hooks.add(Hook(message, throwable, messageAndThrowable, priorities.toSet()))
    }

    fun onMessage(priority: Int, message: String) = each(priority) { it.message(message) }

    fun onThrowable(priority: Int, t: Throwable) = each(priority) { it.throwable(t) }

    fun onMessageAndThrowable(priority: Int, message: String, t: Throwable) = each(priority) { it.messageAndThrowable(message, t) }

    private inline fun each(priority: Int, block: (Hook) -> Unit) {
        for (hook in hooks) if (priority in hook.priorities) block(hook)
    }
}

/** The first [maxLines] lines of a stack trace, for logs that take no whole traces. */
fun trimStackTrace(stackTrace: String, maxLines: Int = 8): String = stackTrace.lineSequence().take(maxLines).joinToString("\n")
