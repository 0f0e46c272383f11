/*
 * Callback that checks a LinearLayout's height and, only when it differs from
 * animations.lastPageIndex, stores it and sends cmdSetPullOutPickerHeight.
 */
package com.dorderio.app.fragments.editor

import android.widget.LinearLayout
import com.dorderio.app.model.Event

private class PullOutAnimationsUpdateHeight(
    private val animations: PullOutAnimations
) : (LinearLayout) -> Unit {
    override fun invoke(it: LinearLayout) {
        val height = it.height
        if (height != animations.lastPageIndex) {
            animations.lastPageIndex = height

            Event("cmdSetPullOutPickerHeight", height).send(0L)
        }
    }
}
