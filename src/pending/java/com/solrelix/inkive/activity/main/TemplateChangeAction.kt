/*
 * Closes the bottom sheet and shows an alert asking the user to confirm a template change.
 * TemplateChangeDialogAction sets up the alert's buttons.
 */
package com.solrelix.inkive.activity.main

import android.support.design.widget.BottomSheetDialog
import com.solrelix.dorderio.R
import org.jetbrains.anko.alert

class TemplateChangeAction(val activity: EdgelessEditorActivity, private val bottomSheetDialog: BottomSheetDialog) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        bottomSheetDialog.dismiss()
        activity.alert(R.string.changing_the_design_template_will_reset_your_changes_are_you_sure, R.string.change_template_q, TemplateChangeDialogAction(this)).show()
    }
}
