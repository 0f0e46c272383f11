package com.dorderio.app.utilities

import android.app.Activity
import android.app.Dialog
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference
import java.util.WeakHashMap

private val progressDialogs = WeakHashMap<Activity, WeakReference<Dialog>>()

/** Shows a dialog that cannot be dismissed, with a spinner and [message], over the activity. */
fun Activity.showProgress(@StringRes message: Int) {
    if (isFinishing) return
    progressDialogs[this]?.get()?.dismiss()
    val padding = (24 * resources.displayMetrics.density).toInt()
    val content = LinearLayout(this).apply {
        setPadding(padding, padding, padding, padding)
        addView(ProgressBar(this@showProgress))
        addView(TextView(this@showProgress).apply {
            setText(message)
            setPadding(padding, 0, 0, 0)
        })
    }
    progressDialogs[this] = WeakReference(AlertDialog.Builder(this).setView(content).setCancelable(false).show())
}

/** Closes the dialog that [showProgress] opened, if any. */
fun Activity.dismissProgress() {
    progressDialogs.remove(this)?.get()?.dismiss()
}

/** The dialog that [showProgress] opened over the activity; null while none is shown. */
val Activity.dialog: Dialog? get() = progressDialogs[this]?.get()
