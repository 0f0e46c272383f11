/*
 * Packages an Activity and view id as a function; every call repeats findViewById, caching
 * nothing.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class ActivityViewFinder8(val activity: Activity, val id: Int) : Function0<View> {
    override fun invoke(): View {
        return activity.findViewById(id)
    }
}
