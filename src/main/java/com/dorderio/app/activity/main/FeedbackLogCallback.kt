package com.dorderio.app.activity.main

import android.text.format.Formatter
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.log
import com.dorderio.app.utilities.sizeInMb
import com.dorderio.app.utilities.writeToFile
import com.dorderio.core.base.ColorUtils
import com.dorderio.core.util.AlertUtils

/**
 * Receives the log JSON, saves it as a txt file and sends feedback through FeedbackUploadCallback.
 */
class FeedbackLogCallback(val activity: DesignEditorActivity, val reason: String, val originalUrl: String) : (String) -> Unit {
    override fun invoke(logJsonString: String) {
        log("log_info it: "+logJsonString)

        // Takes the designId of the page at index currentPage - 1. It falls back to currentPage when
        // the project, page or id is missing. For example, currentPage 0 yields 0.
        val currentPageNum = activity.project?.pages?.getOrNull(activity.currentPage - 1)?.designId ?: activity.currentPage
        val uploadCallback = FeedbackUploadCallback(this, currentPageNum)
        val logFile = writeToFile(logJsonString, "txt")
        val sizeString = Formatter.formatShortFileSize(activity, logFile.length())
        // A large design info file is only attached if the user agrees
        if(logFile.sizeInMb() > 0.5) {
            activity.run {
                AlertUtils.showAlert(AlertUtils.createAlert(this, ColorUtils.formatString(R.string.would_you_like_to_attach_the_design_info_incurring_s_q, sizeString), ColorUtils.getString(R.string.attach_design_info_q)) {
                    positiveButton(R.string.yes) {
                        uploadCallback.uploadFeedbackFile(logFile)
                    }
                    negativeButton(R.string.no) {
                        // Declining still sends the feedback, just without the file.
                        uploadCallback.uploadFeedbackFile(null)
                    }
                })
            }
        }else {
            uploadCallback.uploadFeedbackFile(logFile)
        }
    }
}
