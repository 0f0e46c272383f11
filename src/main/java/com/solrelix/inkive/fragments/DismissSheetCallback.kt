/*
 * Wraps a BottomSheetDialog as a (View) -> Unit function, so any click on a view it is attached to
 * closes that sheet.
 */
package com.solrelix.inkive.fragments

import android.support.design.widget.BottomSheetDialog
import android.view.View

internal class DismissSheetCallback(val bottomSheetDialog: BottomSheetDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        bottomSheetDialog.dismiss()
    }
}
