/*
 * Starts the change-template flow from the bottom sheet. The tap is ignored while the activity is
 * restoring or the account is blocked. Otherwise it closes the sheet and shows a confirmation
 * alert whose yes and no buttons ChangeTemplateDialogBuilder sets up.
 */
package com.dorderio.app.activity.main

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View

import com.solrelix.dorderio.R
import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.Logger
import com.dorderio.core.util.AlertUtils
import com.dorderio.core.util.DialogUtils

/**
 * activity is public because ChangeTemplateDialogBuilder reads it from this listener.
 */
internal class ChangeTemplateClickListener(val activity: DesignEditorActivity, private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!activity.isRestoring) {
            Logger.log("Editor: Change template")

            if (!AccountState.isBlocked(activity)) {
                DialogUtils.dismiss(dialog)

                AlertUtils.show(
                        AlertUtils.alert(
                                activity,
                                R.string.changing_the_design_template_will_reset_your_changes_are_you_sure_q,
                                R.string.change_template_q,
                                ChangeTemplateDialogBuilder(this)
                        )
                )
            }
        }
    }
}
