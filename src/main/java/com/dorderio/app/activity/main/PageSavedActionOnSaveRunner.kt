/*
 * Runs after a page save. It marks a page as added if the save edited it. If the print-repair
 * check passes, it runs the pending actionOnSave on a clean project, or shows a contact-support
 * toast when no project was given. The pending action is cleared in every case.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.model.Project
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.util.iToast
import kotlin.jvm.internal.Lambda

class PageSavedActionOnSaveRunner(
    private val wasEdited: Boolean,
    private val editor: DesignEditorActivity,
    private val project: Project?
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (wasEdited)
            with(DesignEditorActivity) { editor.markPageAdded() }

        // With argPrintRepairProject set, the pending-repair state decides; otherwise
        // checkPrintRepair is called and its result decides.
        if (
            if (editor.intent.getBooleanExtra("argPrintRepairProject", false))
                editor.hasPrintRepairPending()
            else
                editor.checkPrintRepair()
        ) editor.actionOnSave?.let {
            if (project != null) {
                editor.doWithCleanProject(it, true)
            } else {
                editor.checkPrintRepair()
                iToast(
                    editor,
                    ColorHelper.formatString(
                        R.string.something_went_wrong_please_contact_s,
                        ColorHelper.string(R.string.support_at_app_com)
                    )
                )
            }
        }

        // Clearing the action here keeps a later save from running it again.
        editor.actionOnSave = null
    }
}
