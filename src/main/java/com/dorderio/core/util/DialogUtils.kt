package com.dorderio.core.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/** Dismisses the dialog if it is still up; a window that is already gone is only logged. */
fun DialogInterface.dismissSafely() {
    try {
        if (this !is Dialog || isShowing) dismiss()
    } catch (e: IllegalArgumentException) {
        L.log(Log.WARN, e)
    } catch (e: IllegalStateException) {
        L.log(Log.WARN, e)
    }
}

@JvmName("dismissDialogSafely")
fun dismissSafely(dialog: DialogInterface?) {
    dialog?.dismissSafely()
}

fun dismissDialog(dialog: DialogInterface?) = dismissSafely(dialog)

object DialogUtils {
    @JvmStatic
    fun dismiss(dialog: DialogInterface?) = dismissSafely(dialog)

    /** Inflates a list row [res] into [parent], not attached, for an adapter's view holder. */
    @JvmStatic
    fun inflateViewForHolder(parent: ViewGroup, @LayoutRes res: Int): View = parent.inflate(res, false)

    /** Keeps the fragment's activity in its current orientation until [releaseOrientation]. */
    @JvmStatic
    fun lockOrientation(fragment: Fragment) {
        fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    @JvmStatic
    fun releaseOrientation(fragment: Fragment) {
        fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Makes sure the notification channel [id] exists, named after the application, and tells
     * whether notifications can be posted on it.
     */
    @JvmStatic
    fun hasChannel(context: Context, id: String): Boolean =
        ensureNotificationChannel(context, id, context.applicationInfo.loadLabel(context.packageManager).toString())
}
