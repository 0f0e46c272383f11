/*
 * Closes the bottom sheet it was built with, whatever argument the callback receives.
 */
package com.solrelix.inkive.activity.main

import android.support.design.widget.BottomSheetDialog

class DismissSheetAction(private val bottomSheetDialog: BottomSheetDialog): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        bottomSheetDialog.dismiss()
    }
}
