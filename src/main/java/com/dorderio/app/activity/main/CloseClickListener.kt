/*
 * Finishes the given activity on any click; the clicked view is not used.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

/** Closes [activity]. */
class CloseClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.finish()
}
