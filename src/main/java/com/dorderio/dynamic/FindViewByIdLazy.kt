/*
 * Function object that runs findViewById for the stored ID on each invoke, caching nothing.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class FindViewByIdLazy(val activity: Activity, val id: Int) : Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)
}
