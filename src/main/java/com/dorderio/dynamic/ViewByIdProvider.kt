/*
 * A function object that finds the view by id on each call.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View

class ViewByIdProvider(val activity: Activity, val viewId: Int) : () -> View {
    override operator fun invoke(): View = activity.findViewById(viewId)
}
