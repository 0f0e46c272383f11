/*
 * Reports a failed print from the editor. It logs the JSON, then shows an error-coloured message
 * whose wording and retry title depend on canRetry, with EditorPrintRetryAction as the action.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.base.color
import com.dorderio.core.base.string
import com.dorderio.core.util.logD

import org.json.JSONArray
import org.json.JSONObject

internal class EditorPrintErrorListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, jsonArray: JSONArray?, editorError: String?) {
        logD("editor.printing.error: $json")

        activity.run {
            val retry = canRetry()

            // When no retry is possible, the text asks the user to try again soon and actionTitle
            // is null.
            showMessage(
                string(R.string.terrible_failure) + '\n' + string(if (retry) R.string.tap_to_try_again else R.string.please_try_again_soon),
                color = color(R.color.error, activity),
                actionTitle = if (retry) string(R.string.retry) else null,
                actionBlock = EditorPrintRetryAction(activity)
            )
        }
    }
}
