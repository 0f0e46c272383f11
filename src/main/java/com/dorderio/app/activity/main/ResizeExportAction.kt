/*
 * Resizes the given page of the open project to the predefined width, height, unit and name, then
 * closes the export bottom sheet.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.utilities.resizeDesign
import com.dorderio.core.util.dismissSafely
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ResizeExportAction(
    val predefinedSize: DownloadProjectService.PredefinedSize,
    val activity: DesignEditorActivity,
    val page: Int,
    val bottomSheetDialog: BottomSheetDialog
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.resizeDesign(
            activity.project!!,
            page,
            predefinedSize.width,
            predefinedSize.height,
            predefinedSize.unit,
            predefinedSize.name
        )
        dismissSafely(bottomSheetDialog)
    }
}
