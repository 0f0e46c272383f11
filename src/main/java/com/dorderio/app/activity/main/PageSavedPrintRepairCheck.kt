/*
 * After a page save, marks the page as added if it was edited, then runs the print repair check
 * unless the intent flags a repair project.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda

class PageSavedPrintRepairCheck(
    private val wasEdited: Boolean,
    private val editor: DesignEditorActivity
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (wasEdited)
            with(DesignEditorActivity) { editor.markPageAdded() }

        // Repair-project intents skip the print repair check after saving.
        if (!editor.intent.getBooleanExtra("argPrintRepairProject", false))
            editor.checkPrintRepair()
    }
}
