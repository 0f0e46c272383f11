/*
 * Starts the print review when a print order exists. It tracks the event, shows the skip button,
 * hides the status row, refreshes the action status and moves to the first page id of the order's
 * item. Without a print order it closes printing instead.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.RelativeLayout
import com.dorderio.app.DorderioIds
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.view.Button

object PrintReviewHandler : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        if (activity.printOrder != null) {
            Analytics.trackEvent("Print review", true, true)
            activity.findViewById<Button>(DorderioIds.bSkip).visibility = View.VISIBLE
            activity.findViewById<RelativeLayout>(DorderioIds.rlEditorActionStatus).visibility = View.GONE
            activity.updateEditorActionStatus()
            activity.moveToPage(activity.printOrder!!.item!!.pageIds!!.first())
        } else {
            activity.closePrinting()
        }
    }
}
