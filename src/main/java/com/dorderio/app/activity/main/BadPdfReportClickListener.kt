/*
 * Opens a feedback prompt when a bad PDF is reported and, once the user answers, records the
 * outcome.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.AccountState
import com.dorderio.core.base.Prefs

class BadPdfReportClickListener(private val activity: DesignEditorActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The rated flag is saved only when a project id exists, but the feedback xml is stored
        // under "bad_pdf" either way.
        AccountState.askForFeedback(activity) { xml ->
            DesignEditorActivity.getProjectId(activity)?.let { projectId ->
                Prefs.put(Prefs.preferences(AccountState.prefsName()), "prefsKeyProjectWasRated_$projectId", true)
            }
            DesignEditorActivity.storeUrls(activity, "bad_pdf", xml)
        }
    }
}
