/*
 * Uploads a file through AccountState on the feedback callback's activity. The request parameters
 * are built from the project id, this design id, and the callback's reason and original files URL.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.AccountState
import java.io.File

internal class FeedbackFileUpload(val showFeedback: FeedbackLogCallback, val designId: Any?) : Function1<File?, Unit> {
    override fun invoke(imageFile: File?) {
        showFeedback.activity.apply {
            AccountState.upload(this, true, imageFile, createParams = {
                it.put("project_id", projectId)
                it.put("design_id", this@FeedbackFileUpload.designId)
                showFeedback.reason?.let { reason -> it.put("reason", reason) }

                showFeedback.originalUrl?.let { originalUrl ->
                    if (originalUrl.isNotEmpty())
                        // An empty original URL is left out, just as a null one is.
                        it.put("original_files_url", originalUrl)
                }
            })
        }
    }
}
