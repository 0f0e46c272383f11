/*
 * Opens the print order screen (request code 9002) with the serialized project, the print pages
 * and the repair flag from the launching intent, then clears the print pages; the cleanup action
 * runs either way.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.startActivityForResult

internal class PrintPagesAction(private val activity: DesignEditorActivity) : Function0<Unit> {
    override fun invoke() {
        val project = activity.project
        val pages = activity.printPages

        if (project != null && pages != null) {
            activity.startActivityForResult<OrderPrintActivity>(9002,
                "argProject" to project.serialize(),
                "argPrintPages" to pages,
                "argPrintRepairProject" to activity.intent.getBooleanExtra("argPrintRepairProject", false)
            )
            activity.printPages = null
        }

        activity.finishCleanProjectAction()
    }
}
