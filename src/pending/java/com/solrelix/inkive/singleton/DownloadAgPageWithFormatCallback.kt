/*
 * Handles the reply to a page download request: when the JSON array holds at least one entry, its
 * first string is used as the image URL and an ImageDownloadTask runs on a new thread. The
 * completion closes the loading dialog in both outcomes; on success it also starts the file
 * download and shows a notice to check notifications, and on failure it shows an error message.
 */
package com.solrelix.inkive.singleton

import android.app.Activity
import com.solrelix.dorderio.R
import com.solrelix.inkive.utilities.ImageDownloadTask
import com.solrelix.inkive.utilities.LoadingDialog
import com.solrelix.inkive.utilities.MessageUtils
import org.json.JSONArray

class DownloadAgPageWithFormatCallback(private val simpleProgressDialog: LoadingDialog, private val activity: Activity):(JSONArray?)->Unit {

    override fun invoke(p1: JSONArray?) {
            if (p1 != null && p1.length() > 0) {

                val imageUrl = p1.getString(0)

                val completion: (Boolean) -> Unit = { success ->
                    simpleProgressDialog.dismissAllowingStateLoss()
                    if (success) {
                        MessageUtils.downloadFile(activity, p1.getString(0))
                        MessageUtils.showMessage(activity, R.string.check_your_notifications_for_requested_download)
                    } else {
                        MessageUtils.showMessage(activity, R.string.we_could_not_process_your_request_at_this_time)
                    }
                }

                // Create a new thread and start the download task
                val downloadThread = Thread(ImageDownloadTask(imageUrl, completion))
                downloadThread.start()
            } else {
                // A null or empty reply only closes the dialog, so the user sees no message and no
                // download starts.
                simpleProgressDialog.dismissAllowingStateLoss()
            }
        }

}
