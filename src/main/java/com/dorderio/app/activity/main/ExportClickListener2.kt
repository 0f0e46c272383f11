/*
 * Each click makes the activity perform a save with the EXPORT save action, ignoring the view.
 */
package com.dorderio.app.activity.main

import android.view.View

internal class ExportClickListener2(private val activity: DesignEditorActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.performSave(DesignEditorActivity.ActionOnSave.EXPORT)
    }
}
