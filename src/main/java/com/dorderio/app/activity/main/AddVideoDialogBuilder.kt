package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.AlertBuilder as a_2

class AddVideoDialogBuilder(
    private val callSuperOnDismiss: Ref.BooleanRef,
    private val activity: DesignEditorActivity
): (a_2) -> Unit {
    /**
     * The shared ref goes to the redirect handler so choosing edit can clear it; the edit label
     * comes from the Stripe resources.
     */
    override fun invoke(alertBuilder: a_2) {
        alertBuilder.positiveButton(
            R.string.edit,
            RedirectToAddVideoAction(callSuperOnDismiss = callSuperOnDismiss, activity = activity)
        )
        alertBuilder.neutralPressed(
            R.string.add_video,
            AddVideoDialogNoOp
        )
    }
}
