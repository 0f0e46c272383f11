package com.dorderio.core.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity

/** The progress that a screen shows over its activity while it works. */
object ProgressDialogs {
    /** Shows the activity's progress with [message]; [title] names the work. */
    fun showProgress(fragment: Fragment, message: Int, title: Int) {
        (fragment.activity as? ToolbarActivity)?.showProgress(message)
    }

    /** Hides the progress that [showProgress] showed. */
    fun hideProgress(fragment: Fragment) {
        (fragment.activity as? ToolbarActivity)?.mainProgressVisibility = View.GONE
    }
}
