/*
 * Handler for the no answer of the feedback prompt. It holds every field SendFeedbackAction holds
 * except the log file, so the report still carries the reason, data, page id and error.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.activity.main.FeedbackLogAction.Companion.sendSupportFeedback
import org.json.JSONObject

internal class SkipFeedbackAction(
    val activity: DesignEditorActivity,
    val reason: String?,
    val joData: JSONObject?,
    val pageId: Long,
    val error: String?
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Sends the feedback without attaching the log file
        sendSupportFeedback(null, activity, reason, joData, pageId, error)
    }
}
