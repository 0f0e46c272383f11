/*
 * Menu action that ignores its argument, closes the download bottom sheet, then asks
 * ActivityTracker to download the given page in "pdf" format.
 */
package com.solrelix.inkive.singleton

import android.app.Activity
import android.support.design.widget.BottomSheetDialog
import com.solrelix.inkive.model.AGProjectPage

class DownloadPageAsPdfAction(private val bottomSheetDialog: BottomSheetDialog, private val activity: Activity, private val agProjectPage: AGProjectPage): (Any?)->Unit {


    override fun invoke(p1: Any?) {
        bottomSheetDialog.dismiss()
        ActivityTracker.downloadPage(activity, agProjectPage, "pdf")
    }

}
