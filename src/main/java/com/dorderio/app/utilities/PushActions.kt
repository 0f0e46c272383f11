package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileStatus
import com.dorderio.core.util.toJson

// What a push notification about the user's files has the app do.

/**
 * The back-end finished [action] ("parsed", ...) on the PDF import of [status] for the project
 * [projectId]: the stored import status is finished with what the user can do next, for the import
 * screen to show when it resumes. False when the import was no longer running.
 */
fun handlePdfAction(context: Context, status: FileStatus, projectId: String, action: String, notificationId: Int): Boolean {
    if (!status.inProgress) return false
    val finished = status.copy(
        notificationId = notificationId,
        progress = 100,
        indeterminate = false,
        finished = true,
        action = if (action == "parsed") FileAction.OPEN else FileAction.RETRY,
        data = projectId
    )
    userPrefs.edit().putString("prefsKeyPdfImportStatus", finished.toJson()).apply()
    return true
}

/** [url] as an absolute address: a path is taken as one on the back-end's API. */
fun resolveDownloadUrl(url: String): String =
    if (url.startsWith("http://") || url.startsWith("https://")) url else ApiUrls.baseUrl + url.trimStart('/')

/** Has the system download the converted file at [url]; true when the download was queued. */
fun convertFile(context: Context, url: String): Boolean = context.downloadFile(url) != null
