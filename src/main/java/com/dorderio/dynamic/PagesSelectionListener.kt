/*
 * Handles commands from a page-selection bottom sheet. A matching selection starts the PDF export
 * service with the chosen page indices and dismisses the sheet. A cancellation clears the shared
 * action, and a pro unlock removes the text view's compound icon.
 */
package com.dorderio.dynamic

import android.widget.TextView
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.setCompoundIcon
import com.dorderio.core.util.startServiceCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

@Suppress("FunctionName")
class PagesSelectionListener(private val view: TextView, private val coordinator: PspdfCoordinator, private val dialog: BottomSheetDialog, private val actionRef: Ref.ObjectRef<PdfConvertService.Action?>) {
    fun onEventMainThread(event: CommandEvent) {
        // Selection and cancellation count only when the tag is the project identifier followed by
        // this dialog's hash code, so events from other sheets are ignored.
        when (event.name) {
            "cmdPagesSelected" -> if (event.tag == coordinator.project.identifier() + dialog.hashCode()) {
                val selection = event.data as IntArray
                // If the shared action has no export format, the `?: return` leaves the handler
                // before the sheet is dismissed.
                coordinator.activity?.let { activity ->
                    activity.startServiceCompat(PdfExportService.newIntent(activity, coordinator.project, coordinator.project.filePath(), coordinator.project.title, actionRef.element?.exportFormat ?: return, selection))
                }
                dialog.dismissSafely()
            }
            "cmdPagesSelectionCancelled" -> if (event.tag == coordinator.project.identifier() + dialog.hashCode()) {
                actionRef.element = null
            }
            "cmdNotifyProUnlocked" ->
                view.setCompoundIcon(null)
        }
    }
}
