/*
 * Runs when the user picks cancel in the pending-upload dialog: it sets the shared cancelled flag,
 * adds the ids being deleted to the activity's pending uploads, removes every one of them from the
 * editor, then resets the pending list, progress and bar actions and calls onCancel.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.Event
import com.dorderio.core.util.CoreUtils
import kotlin.jvm.internal.Ref

internal class CancelUploadAction(
    val cancelled: Ref.BooleanRef,
    val activity: DesignEditorActivity,
    val deletingIds: Array<String>,
    val onCancel: () -> Unit
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        cancelled.element = true
        CoreUtils.logMessage("${activity.pendingUploadIds.joinToString()}: Cancel or wait? Chose cancel")
        Event("cmdPhotoUploadCancel").send(0L)
        activity.pendingUploadIds += deletingIds
        // Read before the list is cleared; it is null only when nothing was pending and nothing
        // was being deleted, which skips both the flag and the select call.
        val last = activity.pendingUploadIds.lastOrNull()
        if (last != null) {
            activity.cancelUploadRequested = true
        }
        activity.pendingUploadIds.forEach { activity.removeElementFromEditor(it) }
        if (last != null)
            activity.webView?.callJs("select", last)

        activity.pendingUploadIds.clear()
        activity.showProgress(false)
        activity.updateBarActions()
        onCancel()
    }
}
