package com.dorderio.core.util

import android.view.View
import android.widget.ProgressBar
import androidx.annotation.StringRes

/** Sets the visibility of [view] when it differs from [visibility]. */
fun setVisibility(visibility: Int, view: View) {
    if (view.visibility != visibility) view.visibility = visibility
}

fun setViewVisibility(visibility: Int, view: View) = setVisibility(visibility, view)

fun updateVisibility(visibility: Int, view: View) = setVisibility(visibility, view)

fun View.setVisibilityOf(visibility: Int) = setVisibility(visibility, this)

/** Shows [progress] in this progress bar; a negative one shows it going on without an end. */
fun View.setProgressState(progress: Int) {
    val bar = this as? ProgressBar ?: return
    bar.isIndeterminate = progress < 0
    if (progress >= 0) bar.progress = progress
}

/** Shows the message [res] next to this view. */
fun View.showMessage(@StringRes res: Int) = showToastNearRes(res)
