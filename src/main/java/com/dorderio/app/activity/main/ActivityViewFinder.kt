/*
 * Defers a view lookup: each call searches the activity's current layout for the id.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class ActivityViewFinder(val activity: Activity, val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById(id)
}
