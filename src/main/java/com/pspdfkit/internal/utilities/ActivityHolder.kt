/*
 * Stores the latest activity through a weak reference; getActivity returns null when none was set
 * or it was garbage-collected.
 */
package com.pspdfkit.internal.utilities

import android.app.Activity
import java.lang.ref.WeakReference

internal object ActivityHolder {

    private var activityRef: WeakReference<Activity>? = null

    fun setActivity(activity: Activity?) {
        activityRef = WeakReference(activity)
    }

    fun getActivity() = activityRef?.get()
}
