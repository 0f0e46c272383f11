/*
 * Shows a toast on the activity using the string resource saying that the selected file seems to
 * be missing.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.util.iToastRes

internal object PhotoMissingToast : (DesignEditorActivity) -> Unit {

    override fun invoke(activity: DesignEditorActivity) {
        activity.iToastRes(R.string.the_selected_file_seems_to_be_missing)
    }
}
