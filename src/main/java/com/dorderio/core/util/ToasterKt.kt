/*
 * Shows toasts and keeps track of the ones that are showing. iToast runs on the UI thread and
 * skips destroyed or finishing activities. It picks a short or long duration, shows a SafeToast
 * and records it in Toaster.currentToasts for five seconds. eatAllToasts cancels and clears those
 * records under the same Toaster lock. showToastNear places a short toast beside a view, and
 * errors other than CancellationException are logged instead of thrown.
 */
package com.dorderio.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.base.activity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.string
import java.util.concurrent.CancellationException
import com.dorderio.core.util.runOnUiThread
import com.dorderio.core.util.SafeToast

/**
 * andDo runs after the list is cleared and outside the lock, so any toast it shows is recorded
 * afresh rather than cancelled.
 */
fun Context.eatAllToasts(andDo: (() -> Unit)?) {
    runOnUiThread {
        synchronized(Toaster) {
            for (t in Toaster.currentToasts) {
                try {
                    t.cancel()
                } catch (e: Throwable) {
                    // Cancellation is rethrown so it still propagates, while any other failure is
                    // only logged so the remaining toasts are still cancelled.
                    if (e is CancellationException) throw e
                    logException(6, e)
                }
            }

            Toaster.currentToasts.clear()
        }

        andDo?.invoke()
    }
}

fun Fragment.iToastFragment(msg: String?) = activity?.let { activity -> iToast(activity, msg) }

fun iToastRes(context: Context?, @StringRes resId: Int?) {
    if (context != null && resId != null)
        iToast(context, string(resId))
}

/** Toasts the text [resId] in this context, when there is one. */
fun Context?.iToastRes(@StringRes resId: Int) = iToastRes(this, resId)

fun iToast(context: Context?, msg: String?) {
    if (context == null || msg == null) return

    try {
        context.runOnUiThread {
            val activity = this.activity
            // A context with no activity still toasts, because a null activity makes both checks
            // differ from true.
            if (activity?.isDestroyed != true && activity?.isFinishing != true) {
                try {
                    val toastContext = applicationContext
                    var duration = Toast.LENGTH_LONG

                    // Short messages of only a few words get a short toast
                    if (msg.length < 30) {
                        // For example, "Saved" has 5 characters and 1 word, so it gets
                        // LENGTH_SHORT; text of 30 or more characters always stays long.
                        val words = msg.split(' ').dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (words.size < 8)
                            duration = Toast.LENGTH_SHORT
                    }

                    val toast = SafeToast.makeText(toastContext, duration, msg)
                    toast.show()

                    synchronized(Toaster) {
                        Toaster.currentToasts.add(toast)
                    }

                    // Dropping the entry after five seconds keeps the list small, and eatAllToasts
                    // no longer cancels the toast after that.
                    runDelayed(5000L) {
                        synchronized(Toaster) {
                            Toaster.currentToasts.remove(toast)
                        }
                    }
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    logException(6, e)
                }
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        logException(6, e)
    }
}

fun Fragment.iToastFragmentRes(@StringRes res: Int?) {
    iToastFragment(res?.let { string(it) })
}

fun View.showToastNearRes(@StringRes res: Int) = showToastNear(string(res))

@SuppressLint("RtlHardcoded", "ShowToast")
fun View.showToastNear(message: CharSequence): Boolean {
    // A blank or whitespace-only message shows nothing and returns false.
    if (message.trim().isEmpty())
        return false

    val toast: Toast = try {
        SafeToast.makeText(context.applicationContext, Toast.LENGTH_SHORT, message)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        logException(6, e)
        null
    } ?: return false

    val r = Rect()
    context.activity?.window?.decorView?.getWindowVisibleDisplayFrame(r)
    val l = IntArray(2)
    getLocationInWindow(l)
    // The view position is taken relative to the visible frame; without an activity the frame
    // stays empty, so these are plain window coordinates.
    val systemScreenLeft = l[0] - r.left
    val systemScreenTop = l[1] - r.top

    val displayMetrics = resources.displayMetrics
    // Mode 0 is UNSPECIFIED, so the screen size is only a hint, and the result is clamped to the
    // frame below.
    val widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, 0)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, 0)

    @Suppress("DEPRECATION")
    val toastView = toast.view
    // Without a view the toast keeps its default position.
    if (toastView != null) {
        toastView.measure(widthSpec, heightSpec)

        val tvw = toastView.measuredWidth.coerceAtMost(r.width())
        val tvh = toastView.measuredHeight.coerceAtMost(r.height())

        // For example, a 200-pixel-wide view and a 120-pixel toast give an offset of left + 40,
        // which centres the toast on the view.
        val xOffset = systemScreenLeft + (width - tvw) / 2

        val yOffset =
                if (systemScreenTop - tvh < displayMetrics.heightPixels / 2)
                    systemScreenTop + height
                else
                    systemScreenTop - 2 * tvh

        toast.setGravity(
                /* centre horizontally when the toast spans the whole visible frame */
                Gravity.TOP or (if (xOffset <= 0 && tvw >= r.width()) Gravity.CENTER_HORIZONTAL else Gravity.LEFT),
                xOffset,
                yOffset + tvh / 2
        )
    }

    toast.show()
    return true
}

fun setLongClickToastRes(@StringRes res: Int, view: View) = view.setOnLongClickListener(ResLongClickListener(view, res))

/**
 * A null message removes any long-click listener.
 */
fun View.setLongClickToast(msg: CharSequence?) {
    if (msg != null) {
        setOnLongClickListener(TextLongClickListener(this, msg))
    } else {
        setOnLongClickListener(null)
    }
}
