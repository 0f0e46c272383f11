/*
 * Keeps two counters in step with the lifecycle. runningActivityCount rises on create and falls on
 * destroy, and visibleActivityCount rises on start and falls on stop.
 */
package com.dorderio.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dorderio.app.utilities.runningActivityCount
import com.dorderio.app.utilities.visibleActivityCount
import com.dorderio.core.base.CoreConfig

/** Counts the app's running and visible activities, and puts the app's locale on each new one. */
class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        runningActivityCount++
        CoreConfig.contextWrappingStrategy?.onActivityCreated(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        visibleActivityCount++
    }

    override fun onActivityResumed(activity: Activity) {
        // Every resume, not only the first, passes the activity to Dorderio.runActivityTasks.
        Dorderio.runActivityTasks(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Clamped at zero: if the count is 0 when an activity stops, it stays 0 instead of
        // becoming -1.
        visibleActivityCount = maxOf(0, visibleActivityCount - 1)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clamped at zero in the same way as the visible count.
        runningActivityCount = maxOf(0, runningActivityCount - 1)
    }
}
