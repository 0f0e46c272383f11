/*
 * Fills in an alert's buttons: the edit button runs RedirectToAddVideoAction with the shared
 * dismiss flag, and the add-video neutral button runs a handler that does nothing.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.AlertBuilder

/**
 * callSuperOnDismiss is handed on unchanged, so the redirect clears the same BooleanRef that the
 * caller holds.
 */
class AddVideoDialogBuilder(
    private val callSuperOnDismiss: Ref.BooleanRef,
    private val activity: DesignEditorActivity
): (AlertBuilder) -> Unit {
    override fun invoke(alertBuilder: AlertBuilder) {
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
