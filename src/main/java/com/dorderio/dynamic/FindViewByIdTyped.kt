/*
 * Function object returning the activity's view with the stored ID, looked up again on every
 * invoke.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class FindViewByIdTyped(val activity: Activity, val id: Int) : Function0<View> {
    override fun invoke(): View = with(activity) {
        activity.findViewById<View>(id)
    }
}
