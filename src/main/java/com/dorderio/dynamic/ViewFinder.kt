/*
 * Defers finding a view by id until invoked, looking it up again on every call.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View

class ViewFinder(val activity: Activity, val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)
}
