package com.dorderio.app.activity.main

import java.io.File

/**
 * Sends the feedback that [callback] gathered to support, about the page [page] (its design id or
 * number), with the design info [File] when the user lets it go along.
 */
class FeedbackUploadCallback(private val callback: FeedbackLogCallback, private val page: Any) {
    fun uploadFeedbackFile(file: File?) {
        val activity = callback.activity
        val pageId = activity.project?.pages?.getOrNull(activity.currentPage - 1)?.id ?: 0L
        FeedbackLogAction.sendSupportFeedback(file, activity, callback.reason,
            org.json.JSONObject().put("editor_url", callback.originalUrl).put("design", page.toString()), pageId, null)
    }
}
