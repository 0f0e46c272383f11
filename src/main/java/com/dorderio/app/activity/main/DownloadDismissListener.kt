package com.dorderio.app.activity.main

import android.content.DialogInterface
import okhttp3.Call

/**
 * Closing the progress dialog of a download ([DownloadDialogSetup]) cancels the download's [call];
 * [attempt] is the try that the dialog belongs to (0 for the first).
 */
internal class DownloadDismissListener(private val call: Call?, private val attempt: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (call?.isCanceled() == false) call.cancel()
    }
}
