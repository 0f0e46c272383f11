/*
 * Handler for the yes answer of the feedback prompt; it passes every stored field to
 * sendSupportFeedback unchanged. The log file is File? and may itself be null.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.activity.main.FeedbackLogAction.Companion.sendSupportFeedback
import java.io.File
import org.json.JSONObject

internal class SendFeedbackAction(
    val logFile: File?,
    val activity: DesignEditorActivity,
    val reason: String?,
    val joData: JSONObject?,
    val pageId: Long,
    val error: String?
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        sendSupportFeedback(logFile, activity, reason, joData, pageId, error)
    }
}
