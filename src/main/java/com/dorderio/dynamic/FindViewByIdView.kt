/*
 * Function object that finds the view with the stored ID in the stored activity whenever it is
 * invoked.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class FindViewByIdView(val activity: Activity, val id: Int) : Function0<View> {
    override fun invoke(): View = with(activity) {
        findViewById<View>(id)
    }
}
