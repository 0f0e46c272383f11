/*
 * Closes the bottom sheet, marks undo as available on the activity, and then asks the web page to
 * save.
 */
package com.solrelix.inkive.activity.main

import android.support.design.widget.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_edgeless_editor.*

class SaveWithUndoAction(private val activity: EdgelessEditorActivity, private val bottomSheetDialog: BottomSheetDialog) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        bottomSheetDialog.dismiss()
        // The flag is set before the save call, so it is already true when the page handles the
        // save.
        activity.canUndo = true
        WebViewUtils.callAction(activity.webView, "page", "save")
    }
}
