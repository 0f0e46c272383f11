package com.dorderio.core.util

import android.app.Activity

/** Shows an error in [activity] with [show], on its main thread, unless the activity is gone. */
fun showError(activity: Activity?, show: () -> Unit) {
    if (activity != null && !activity.isFinishing) activity.runOnUiThread(show)
}
