/*
 * Returns the activity's view with the stored id, looked up anew on each call.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class ActivityViewFinder12(private val `$self`: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = `$self`.findViewById<View>(id)
}
