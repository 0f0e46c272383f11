package com.dorderio.app.utilities

import io.sentry.Sentry

/** Crash reporting through Sentry: log lines become breadcrumbs of the next report. */
object CrashReporter {
    @JvmStatic
    fun log(message: String) = Sentry.addBreadcrumb(message)

    @JvmStatic
    fun logException(t: Throwable) {
        Sentry.captureException(t)
    }

    @JvmStatic
    fun setCustomKey(key: String, value: String) = Sentry.setTag(key, value)
}
