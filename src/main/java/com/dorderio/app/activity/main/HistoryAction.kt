/*
 * Opens the history pull-out screen for the current project. It passes the project as JSON and the
 * editor's current page as fragment arguments. If there is no project yet, it retries once the
 * activity is ready, or shows an error.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.Logger
import androidx.core.os.bundleOf

/** Represents a click on 'History' button of the toolbar. */
internal class HistoryAction(private val activity: DesignEditorActivity) : (() -> Unit) {

    override fun invoke() {
        activity.run {
            if (project != null) {
                Logger.event("Editor: History")
                val f = Screen.PULL_OUT_HISTORY.create()
                f.arguments = bundleOf("argProject" to project!!.toJson(), "argEditorCurrentPage" to currentPage)
                // The screen is shown with isTablet set to true, whatever the device.
                showPullOutScreen(f, isTablet = true)
            } else {
                runOnReady {
                    if (project != null)
                        invoke()
                    else
                        AccountState.showMessage(this, R.string.we_could_not_process_your_request_at_this_time)
                }
            }
        }
    }
}
