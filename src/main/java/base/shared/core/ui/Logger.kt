package base.shared.core.ui

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.L
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.display
import com.dorderio.core.util.iToast
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.openUrl as openUrlIn

/** Logging, error reports, toasts and alerts of the sign-in screens. */
object Logger {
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
