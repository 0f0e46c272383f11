/*
 * A tour page whose action sends one PUT to the company's workspace path; only a 2xx answer clears
 * the company's update flag and closes the activity, any other status shows an error and leaves
 * the page open.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.InfoTourPage
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.toastError
import com.solrelix.dorderio.R

/** Brings the current company's workspace up to date after an upgrade; done, it closes with an OK result. */
class UpdateWorkspace : InfoTourPage() {

    override val screen = Screen.UPDATE_WORKSPACE
    override val titleRes get() = R.string.update_workspace_title
    override val textRes get() = R.string.update_workspace_text
    override val actionRes get() = R.string.update_workspace_action

    override fun onAction() {
        // With no current company there is nothing to update, so the page just closes.
        val company = currentCompany() ?: return close()
        FirestarterK(this, "brand/companies/${company.id}/workspace", null, null, method = MethodType.PUT) {
            // Integer division groups statuses by hundreds: 204 / 100 is 2 and counts as done,
            // while 409 / 100 is 4 and does not.
            if (it.status / 100 == 2) {
                company.needsWorkspaceUpdate = false
                // If the page is detached when the answer arrives, activity is null and nothing is
                // closed.
                activity?.run {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } else
                toastError()
        }
    }
}
