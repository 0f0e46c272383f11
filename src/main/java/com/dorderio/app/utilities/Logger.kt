package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.L
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.display
import com.dorderio.core.util.iToast
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.openUrl as openUrlIn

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

    @JvmStatic
    fun log(priority: Int, t: Throwable) = L.log(priority, t)

    /** Files [t] with the crash reporter. */
    @JvmStatic
    fun report(t: Throwable) = CrashReporter.logException(t)

    /** Failed requests are reported from a screen that is still open. */
    @JvmStatic
    fun canReport(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun alertRes(context: Context, @StringRes message: Int, @StringRes title: Int, init: AlertBuilder.() -> Unit): AlertBuilder =
        context.alertCompat(message, title, init)

    @JvmStatic
    fun alert(context: Context, message: CharSequence, title: CharSequence?, init: AlertBuilder.() -> Unit): AlertBuilder =
        context.alertCompat(message, title, init)

    /** Shows the alert unless its activity is gone; the dialog shown, or null. */
    @JvmStatic
    fun display(builder: AlertBuilder?): AlertDialog? = builder?.display()

    @JvmStatic
    fun toast(context: Context?, message: CharSequence?) = iToast(context, message?.toString())

    @JvmStatic
    fun toastRes(context: Context?, @StringRes message: Int) = iToastRes(context, message)

    @JvmStatic
    fun openUrl(context: Context, url: String) = context.openUrlIn(url)
}

/** Writes [message] to the app's log (see [Logger.log]). */
fun log(message: String) = Logger.log(message)
