/*
 * Click listener that opens the activity's report PDF dialog, whatever view was tapped.
 */
package com.dorderio.app.activity.main

import android.view.View

internal class DefaultActionClickListener(private val activity: DesignEditorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.showReportPdfDialog()
    }
}
