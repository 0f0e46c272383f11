package com.dorderio.app.utilities

import android.app.Activity
import com.solrelix.dorderio.R

/** Tells the user that an error occurred and offers to report [error] to support (see [offerSupport]). */
fun Activity.reportError(error: Throwable) {
    Logger.log("Error: $error")
    offerSupport(
        "android_error",
        title = getString(R.string.unfortunately_an_error_has_occurred_please_try_again_etc),
        onContact = { contactSupport(Support.LIVE_BUG, "android_error", error, attachDetails = true) }
    )
}

/** As [reportError]; [message] says what failed. */
fun Activity.reportError(throwable: Throwable, message: String? = null) =
    reportError(if (message != null) Exception(message, throwable) else throwable)
