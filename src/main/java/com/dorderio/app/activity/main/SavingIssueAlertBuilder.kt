/*
 * Configures the saving issue alert. It always adds a Save button that retries saving, and adds
 * Exit only when informDesignStoredLocally is true. When the network was always available and
 * never slow, Help is added unless history is not loading and latestVersion is above -1; in that
 * case isHistoryLoading is set and Help is withheld. On any other network state a warning with the
 * network status is reported, and Help is never added.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.reportWarning
import com.dorderio.core.util.AlertBuilder

internal class SavingIssueAlertBuilder(
    private val informDesignStoredLocally: Boolean,
    private val networkAlwaysAvailable: Boolean,
    private val networkEverSlow: Boolean,
    private val networkStatus: String,
    private val activity: DesignEditorActivity,
    private val error: String?
) : Function1<AlertBuilder, Unit> {

    override fun invoke(alert: AlertBuilder) {
        alert.positiveButton(R.string.save, SaveRetryClickListener(activity, error))

        if (informDesignStoredLocally)
            alert.negativeButton(R.string.exit, ExitClickListener(activity))

        if (networkAlwaysAvailable && !networkEverSlow) {
            if (activity.run { !isHistoryLoading && latestVersion > -1 }) {
                activity.isHistoryLoading = true
                logWarning("User blocked from contacting us with saving_issue until saving fails again")
            } else
                alert.neutralPressed(R.string.help, HelpClickListener(activity, error))
        } else {
            // The message adds "changed from" with lastPageId only when that value differs from
            // networkStatus.
            reportWarning(Exception("User blocked from contacting us with saving_issue, network status $networkStatus${networkStatus.takeIf { it != activity.lastPageId }?.let { " changed from ${activity.lastPageId}" } ?: ""}"))
            if (activity.run { !isHistoryLoading && latestVersion > -1 }) {
                activity.isHistoryLoading = true
                logWarning("User blocked from contacting us with saving_issue until saving fails with non-network related error")
            }
        }
    }
}
