/*
 * Builds the three-button export size prompt. Continue keeps the current size and resumes sending
 * through ContinueExportAction. Resize applies the predefined size to the given page through
 * ResizeExportAction. Cancel does nothing. Both active handlers receive the same bottom sheet, so
 * either choice closes it once its work is done.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.AlertBuilder as DialogBuilder
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.network.DownloadProjectService
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

internal class ExportSheetBuilder(
    val overrideSize: Ref.BooleanRef,
    val bSendTo: TextView,
    val bottomSheetDialog: BottomSheetDialog,
    val predefinedSize: DownloadProjectService.PredefinedSize,
    val activity: DesignEditorActivity,
    val page: Int
) : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.positiveButton(
            R.string.action_continue,
            ContinueExportAction(overrideSize, bSendTo, bottomSheetDialog)
        )
        builder.neutralPressed(
            R.string.resize,
            ResizeExportAction(
                predefinedSize,
                activity,
                page,
                bottomSheetDialog
            )
        )
        builder.negativeButton(android.R.string.cancel, ExportCancelAction)
    }
}
