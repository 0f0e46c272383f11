package com.dorderio.app.fragments.tour

import com.dorderio.app.DialogScreen

/** The placeholder dialogs of the account setup, asked one after the other in [steps]. */
object FormatGroup {
    val steps = listOf(
        DialogScreen.SETUP_PLACEHOLDERS_COMPANY,
        DialogScreen.SETUP_PLACEHOLDERS_CONTACT
    )

    /** Ends the dialog [step]: the next of [steps] takes its place, and after the last the dialog only closes. */
    fun finishStep(step: SetupDialogFragment) {
        val next = steps.getOrNull(steps.indexOf(step.screen) + 1)
        if (next != null && step.screen in steps)
            step.switchDialog(next, false)
        else
            step.dismiss()
    }
}
