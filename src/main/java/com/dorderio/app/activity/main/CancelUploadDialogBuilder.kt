/*
 * Gives the upload dialog two buttons: wait, which does nothing, and cancel, which passes the
 * shared flag, activity, deleting ids and callback to CancelUploadAction.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.AlertBuilder as DialogBuilder
import com.solrelix.dorderio.R
import kotlin.jvm.internal.Ref

internal class CancelUploadDialogBuilder(
    val cancelled: Ref.BooleanRef, val activity: DesignEditorActivity, val deletingIds: Array<String>, val onCancel: () -> Unit
) : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.positiveButton(R.string.wait, CancelUploadKeepWaitingAction)
        builder.negativeButton(
            android.R.string.cancel,
            CancelUploadAction(cancelled, activity, deletingIds, onCancel)
        )
    }
}
