/*
 * Each call looks up the view with the stored id in the held activity.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View

class EighthViewFinder(
    private val activity: Activity,
    private val id: Int
) : () -> View {
    override fun invoke(): View = activity.findViewById(id)
}
