/*
 * Finishes a completed download. It removes the progress notification, lets OnDownload process the
 * file unless it is going to another app, and emits a cmdFileDownloaded event. It then either
 * opens the add-to-video redirect, launches a share intent, or does nothing more. Finally it
 * starts the next queued export, if any, through owner.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import androidx.core.content.FileProvider
import com.solrelix.dorderio.R
import com.dorderio.app.model.Event
import com.dorderio.app.model.EventData
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.network.OnDownload
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.isVideoEditingAvailable
import com.dorderio.app.utilities.mimeTypeFromExtension
import com.dorderio.app.utilities.shareIntent
import com.dorderio.core.base.res2String
import com.dorderio.core.util.toJson
import com.google.gson.reflect.TypeToken
import java.io.File

internal class DownloadedFileAction(
    private val notificationId: Int,
    private val sharing: Boolean,
    private val shareToPackage: String?,
    private val file: File,
    private val mimeType: String,
    private val nameWithExtension: String,
    private val project: Project,
    private val owner: DesignEditorActivity
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        with(activity) {
            downloadNotification = null
            androidx.core.app.NotificationManagerCompat.from(this).cancel(notificationId)

            // Processing runs for plain downloads and for shares addressed to this app's own
            // package; shares to other packages skip it.
            if (!sharing || shareToPackage == App.THIS.packageName())
                OnDownload.processFile(this, file, mimeType = mimeType)

            val path = file.path
            // The message text and action depend on sharing: a plain download gets the completion
            // text and FileAction.OPEN, while a share gets the processing text and null. The path
            // is also sent as a one-item JSON list.
            val downloadEvent = Event(
                "cmdFileDownloaded",
                EventData(
                    "cmdFileDownloaded",
                    path,
                    0,
                    100,
                    false,
                    !sharing,
                    (if (sharing) R.string.processing.res2String() else R.string.download_complete.res2String()) + '\n' + nameWithExtension,
                    if (!sharing) FileAction.OPEN else null,
                    toJson(object : TypeToken<List<String>>() {}, listOf(file.path))
                )
            )

            downloadEvent.send(0L)

            // When the target package is this app, the file is a video and editing is available,
            // the file goes to the add-to-video redirect. Other shares get the share intent below,
            // and plain downloads stop here.
            if (shareToPackage == App.THIS.packageName() && mimeType.contains("video") && isVideoEditingAvailable()) {
                RedirectTarget.ADD_TO_VIDEO.redirect(this, RedirectTarget.RedirectParams(file.path, file.extension))
            } else if (sharing) {
                // The file is exposed through the app's FileProvider authority, and read access is
                // granted to the target package before the share starts.
                val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                grantUriPermission(shareToPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The MIME type falls back to application/octet-stream when mimeTypeFromExtension
                // returns null for the extension.
                startActivity(
                    shareIntent(
                        this@DownloadedFileAction.project,
                        listOf(uri),
                        shareToPackage,
                        mimeTypeFromExtension(file.extension) ?: "application/octet-stream"
                    ).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            }

            pendingEvents.peek()?.let { pendingExport ->
                owner.startVideoDownload(pendingExport)
            }
        }
    }
}
