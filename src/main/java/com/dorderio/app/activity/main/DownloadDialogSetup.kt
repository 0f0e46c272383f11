/*
 * Shows the activity's progress dialog for an optional HTTP call and attaches a
 * DownloadDismissListener for its dismissal.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R

internal class DownloadDialogSetup(private val activity: DesignEditorActivity) : Function1<okhttp3.Call?, Unit> {
    override fun invoke(p1: okhttp3.Call?) {
        // A null call selects the processing text, and a present call selects the downloading file
        // text.
        activity.showProgress(
            R.string.this_may_take_a_while,
            if (p1 == null) R.string.processing else R.string.downloading_file
        )

        // If progressDialog is null, no listener is attached.
        activity.progressDialog?.setOnDismissListener(DownloadDismissListener(p1, 0))
    }
}
