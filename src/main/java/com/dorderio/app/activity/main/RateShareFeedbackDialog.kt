package com.dorderio.app.activity.main

import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.appName
import com.dorderio.app.utilities.openStore
import com.dorderio.core.base.Prefs
import com.dorderio.core.util.AlertBuilder
import com.solrelix.dorderio.R

/**
 * The buttons of the rate-and-share alert that [listener] shows: Rate marks the project rated and
 * opens the app's page in the store; Cancel closes the alert.
 */
class RateShareFeedbackDialog(private val listener: RateShareClickListener) : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        val activity = listener.activity
        alert.positiveButton(activity.getString(R.string.rate_s, appName())) {
            DesignEditorActivity.getProjectId(activity)?.let { projectId ->
                Prefs.put(Prefs.preferences(AccountState.prefsName()), "prefsKeyProjectWasRated_$projectId", true)
            }
            activity.openStore()
        }
        alert.negativeButton(android.R.string.cancel) { }
    }
}
