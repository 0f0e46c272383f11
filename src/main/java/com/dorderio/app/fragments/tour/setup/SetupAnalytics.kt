package com.dorderio.app.fragments.tour.setup

import com.dorderio.app.fragments.tour.SetupDialogFragment
import com.dorderio.app.utilities.Analytics

/** Reports how the user goes through the account setup's dialog steps. */
object SetupAnalytics {
    /** The step's views were set up. */
    fun viewed(step: SetupDialogFragment) = track("Setup step viewed", step)

    /** The step's dialog showed. */
    fun dialogShown(step: SetupDialogFragment) = track("Setup dialog shown", step)

    /** The step's dialog was closed. */
    fun finished(step: SetupDialogFragment) = track("Setup step finished", step)

    private fun track(event: String, step: SetupDialogFragment) =
        Analytics.track(event, mapOf("step" to step.name, "index" to step.stepIndex, "reason" to step.arguments?.getString("argReason")))
}
