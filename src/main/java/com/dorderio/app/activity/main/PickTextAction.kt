/*
 * Shows a processing indicator, waits for the repository to load the company, then forwards to
 * forwardToBaseSecond with the current project's design id or shows an error message.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.utilities.showErrorMessage

class PickTextAction(
    private val activity: DesignEditorActivity,
    private val replacing: Boolean,
    private val silentUpdate: Boolean
) {
    suspend operator fun invoke() {
        activity.showProgress(R.string.processing)
        // Load the company first
        val pair = activity.repository.fetchCompany(waitIfLoading = true)
        val company = pair.first
        // Checked after the suspending fetch so that neither branch below runs once the activity
        // is no longer alive.
        if (!activity.isAlive()) return

        // Only the first element of the returned pair is used; a null company leads to
        // showErrorMessage instead of forwarding.
        if (company != null)
            activity.forwardToBaseSecond(
                replacing,
                silentUpdate,
                activity.project?.designId
            )
        else
            showErrorMessage(activity)
    }
}
