package com.dorderio.app.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.iToastRes
import com.solrelix.dorderio.R

/** Shows [message] (and [detail] below it) in an alert over a live activity, else in a toast. */
private fun alertError(context: Context?, message: CharSequence, detail: CharSequence? = null) {
    val activity = context?.findActivity()
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
        com.dorderio.core.util.iToast(context, listOfNotNull(message, detail).joinToString("\n"))
        return
    }
    AlertDialog.Builder(activity)
        .setMessage(listOfNotNull(message, detail).joinToString("\n\n"))
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/** Tells the user in an alert that what he asked for failed: [messageRes], or the generic error. */
fun showError(context: Context?, @StringRes messageRes: Int = R.string.unfortunately_an_error_has_occurred_please_try_again_etc) {
    context ?: return
    alertError(context, context.getString(messageRes))
}

fun Fragment.showError() = showError(activity)

/** Tells the user in an alert that an error occurred, with no more to say. */
fun showGenericError(context: Context?) = showError(context)

fun Fragment.showGenericError() = showError(activity)

/** The generic error ([showErrorMessage] with no message). */
fun showErrorMessage(activity: Activity?) = showError(activity)

/** Tells the user in an alert of the error [message], and of [detail] where given. */
fun Activity.showErrorMessage(message: CharSequence?, detail: CharSequence? = null) =
    alertError(this, message ?: getString(R.string.unfortunately_an_error_has_occurred_please_try_again_etc), detail)

/** Tells the user in an alert that the internet can't be reached. */
fun Fragment.showNetworkError() = showError(activity, R.string.please_check_your_internet_connection_and_try_again)

/** Tells the user in a toast that an error occurred. */
fun Context.toastError() = iToastRes(this, R.string.unfortunately_an_error_has_occurred_please_try_again_etc)

fun Fragment.toastError() = iToastRes(activity, R.string.unfortunately_an_error_has_occurred_please_try_again_etc)

/** Logs that [reason] failed and tells the user in a toast that an error occurred. */
fun Activity.showErrorToast(reason: String) {
    Logger.log("Error: $reason")
    toastError()
}

/** Shows the text [res] in a toast. */
fun Fragment.toast(@StringRes res: Int) = iToastRes(activity, res)
