package com.dorderio.app.activity.main

import java.io.File

/**
 * Sends the feedback that [callback] gathered to support, about the page [page] (its design id or
 * number), with the design info [File] when the user lets it go along.
 */
class FeedbackUploadCallback(private val callback: FeedbackLogCallback, private val page: Any) {
    fun uploadFeedbackFile(file: File?) = FeedbackFileUpload(callback, page)(file)
}
