/*
 * Wraps an activity and a view ID as a function that finds the view on every call.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class FindViewById(val activity: Activity, val id: Int) : Function0<View> {
    override fun invoke(): View = with(activity) {
        findViewById<View>(id)
    }
}
