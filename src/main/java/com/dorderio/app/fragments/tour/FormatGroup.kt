package com.dorderio.app.fragments.tour

import androidx.fragment.app.FragmentActivity
import com.dorderio.app.DialogScreen
import com.dorderio.core.activity.ToolbarActivity

/** The placeholder dialogs of the account setup, asked one after the other in [steps]. */
object FormatGroup {
    val steps = listOf(
        DialogScreen.SETUP_PLACEHOLDERS_COMPANY,
        DialogScreen.SETUP_PLACEHOLDERS_CONTACT,
        DialogScreen.SETUP_PLACEHOLDERS_COLORS,
        DialogScreen.SETUP_PLACEHOLDERS_FONTS
    )

    /** Asks the first of [steps] in [activity]. */
    fun start(activity: FragmentActivity?) {
        (activity as? ToolbarActivity)?.showDialog(steps.first().create())
    }

    /** Ends the dialog [step]: the next of [steps] takes its place, and after the last the setup ends. */
    fun finishStep(step: SetupDialogFragment) {
        val next = steps.getOrNull(steps.indexOf(step.screen) + 1)
        if (next != null && step.screen in steps)
            step.switchDialog(next, false)
        else {
            step.dismiss()
            if (step.screen in steps) step.activity?.finish()
        }
    }
}
