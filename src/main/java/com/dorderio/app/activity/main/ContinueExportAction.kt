/*
 * Continues an export past the size prompt by setting the shared override flag, replaying a click
 * on the send button, and closing the bottom sheet.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.widget.TextView
import com.dorderio.core.util.dismissSafely
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

internal class ContinueExportAction(
    val overrideSize: Ref.BooleanRef,
    val bSendTo: TextView,
    val bottomSheetDialog: BottomSheetDialog
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Set before the click is replayed, so the send button's handler can read the override.
        overrideSize.element = true
        bSendTo.callOnClick()
        dismissSafely(bottomSheetDialog)
    }
}
