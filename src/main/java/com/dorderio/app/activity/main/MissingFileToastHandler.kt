/*
 * Shows the missing-selected-file string resource as a toast on the given editor activity.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.util.iToastRes

object MissingFileToastHandler : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        iToastRes(activity, R.string.the_selected_file_seems_to_be_missing)
    }
}
