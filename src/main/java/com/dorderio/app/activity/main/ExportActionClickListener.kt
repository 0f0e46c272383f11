/*
 * On each click, asks the activity to perform a save with the EXPORT save action.
 */
package com.dorderio.app.activity.main

import android.view.View

internal class ExportActionClickListener(private val activity: DesignEditorActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.performSave(DesignEditorActivity.ActionOnSave.EXPORT)
    }
}
