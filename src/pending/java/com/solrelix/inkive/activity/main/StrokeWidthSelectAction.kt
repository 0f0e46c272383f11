/*
 * Routes a stroke menu choice: 0 opens the stroke type picker, and 1 opens a 0–20 wheel that
 * starts at the current width, or 0 if the width is unset.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.AgElement

internal class StrokeWidthSelectAction(val activity: EdgelessEditorActivity, val agElement: AgElement) : Function1<Int, Unit> {
    override fun invoke(widthType: Int) {

        when (widthType) {
            0 -> EdgelessEditorActivity.showStrokeTypePicker(activity)
            1 -> activity.showWheelPicker(0, 20, agElement.strokeWidth ?: 0, StrokeWidthWheelListener(this))
        }
    }
}
