/*
 * Callback that ignores its argument and dismisses the given bottom sheet dialog.
 */
package com.solrelix.inkive.singleton

import android.support.design.widget.BottomSheetDialog

class DismissDownloadOptionsAction (private val bottomSheetDialog: BottomSheetDialog): (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        bottomSheetDialog.dismiss()
    }
}
