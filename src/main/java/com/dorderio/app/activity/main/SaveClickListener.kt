/*
 * Saves from the bottom sheet and then refreshes the toolbar, unless the account is blocked.
 */
package com.dorderio.app.activity.main

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View

import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.Logger
import com.dorderio.core.util.DialogUtils

internal class SaveClickListener(private val activity: DesignEditorActivity, private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Logged before the blocked check, so a tap is recorded even when it is ignored.
        Logger.log("Editor: Save")

        if (!AccountState.isBlocked(activity)) {
            DialogUtils.dismiss(dialog)
            activity.performSave()
            activity.refreshToolbar()
        }
    }
}
