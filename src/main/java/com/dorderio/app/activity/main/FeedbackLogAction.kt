/*
 * Writes a log string to a cache file, then sends a support report with that file attached plus
 * the project, page, reason and error details. invoke finds the current page id and writes the
 * file. If the file is over half a megabyte, invoke asks the user through a dialog before sending;
 * smaller files are sent straight away. sendSupportFeedback in the companion builds the report
 * payload and can be called on its own.
 */
package com.dorderio.app.activity.main

import android.text.format.Formatter
import android.util.Log
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.fileSizeMb
import com.dorderio.app.utilities.sanitizeForJson
import com.dorderio.app.utilities.sendSupport
import com.dorderio.core.base.cacheDir
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getString
import com.dorderio.core.util.alertDialog
import com.dorderio.core.util.logException
import com.dorderio.core.util.showDialog
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

class FeedbackLogAction(
    private val activity: DesignEditorActivity,
    private val reason: String?,
    private val joData: JSONObject?,
    private val error: String?
) : (String) -> Unit {
    companion object {
        fun sendSupportFeedback(
            logFile: File?,
            activity: DesignEditorActivity,
            reason: String?,
            joData: JSONObject?,
            pageId: Long,
            error: String?
        ) {
            // A reason of "bad_pdf" is filed as an unhappy report; any other reason, null
            // included, is filed as a live bug.
            activity.sendSupport(
                if (reason == "bad_pdf") Support.UNHAPPY else Support.LIVE_BUG,
                true,
                logFile
            ) {
                // Extra data is copied first, so project_id, page_id, reason and error written
                // after it replace any keys with the same names.
                if (joData != null) {
                    for (k in joData.keys())
                        it.put(k, joData.get(k))
                }

                it.put("project_id", activity.projectId)
                it.put("page_id", pageId)

                if (reason != null)
                    it.put("reason", reason)

                if (error != null)
                    it.put("error", error.sanitizeForJson())
            }
        }
    }

    override fun invoke(logJsonString: String) {
        // currentPage is read as 1-based, so page 3 looks up pages[2]; when the project or that
        // page is missing, the page number itself is used as the id.
        val pageId = activity.project?.pages?.getOrNull(activity.currentPage - 1)?.id ?: activity.currentPage.toLong()
        val logFile = File(cacheDir, "persistSvg.html")

        try {
            logFile.outputStream().use { it.run {
                write(logJsonString.toByteArray())
                flush()
                close()
            } }
        } catch (e: Throwable) {
            // Cancellation is passed on, and any other non-IO error is rethrown too; IO failures
            // are only logged at info level, and the report is still sent.
            if (e is CancellationException)
                throw e
            else if (e is IOException)
                logException(Log.INFO, e)
            else
                throw e
        }

        val originalSize = Formatter.formatShortFileSize(activity, logFile.length())

        // Large design info is only attached after the user agrees
        if (logFile.fileSizeMb > 0.5) {
            alertDialog(
                activity,
                formatString(R.string.would_you_like_to_attach_the_design_info_incurring_s_q, originalSize),
                getString(R.string.attach_design_info_q)
            ) {
                sendSupportFeedback(logFile, activity, reason, joData, pageId, error)
            }.showDialog()
        } else {
            sendSupportFeedback(logFile, activity, reason, joData, pageId, error)
        }
    }
}
