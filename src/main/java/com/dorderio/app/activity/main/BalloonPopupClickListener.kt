/*
 * Handles a tap on a balloon popup entry by applying the sub action to the element at the given
 * index through the activity.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup

import com.dorderio.app.model.ActionItem
import com.dorderio.core.util.Logger

internal class BalloonPopupClickListener(private val item: ActionItem, private val activity: DesignEditorActivity, private val group: ViewGroup,
                                         private val subItem: ActionItem, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.balloonPopups[subItem]?.a()

        // Any failure is reported with the element type and sub action, then shown through
        // onLoadError.
        try {
            activity.applyElementAction(item, index, subItem)
        } catch (e: Throwable) {
            Logger.report(Exception("Error processing element ${item.element.type}, sub action ${item.subAction}", e))
            activity.onLoadError(e)
        }
    }
}
