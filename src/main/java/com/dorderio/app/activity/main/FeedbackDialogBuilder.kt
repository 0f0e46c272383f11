/*
 * Builds a yes/no prompt where both answers submit support feedback with the same reason, data,
 * page id and error. Yes goes through SendFeedbackAction with logFile attached. No goes through
 * SkipFeedbackAction with no log. The only difference between the answers is whether the log file
 * is included.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.AlertBuilder as DialogBuilder
import com.solrelix.dorderio.R
import java.io.File
import org.json.JSONObject

internal class FeedbackDialogBuilder(
    val logFile: File?,
    val activity: DesignEditorActivity,
    val reason: String?,
    val joData: JSONObject?,
    val pageId: Long,
    val error: String?
) : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.positiveButton(
            R.string.yes,
            SendFeedbackAction(
                logFile,
                activity,
                reason,
                joData,
                pageId,
                error
            )
        )
        builder.negativeButton(
            R.string.no,
            SkipFeedbackAction(
                activity,
                reason,
                joData,
                pageId,
                error
            )
        )
    }
}
