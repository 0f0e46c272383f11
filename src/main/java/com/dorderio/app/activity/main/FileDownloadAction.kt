/*
 * Decodes the base64 payload of a data URL and writes it to an output that the given Format
 * creates, reporting each stage to the UI thread. invoke first gets the activity from the holder
 * and picks an output directory based on whether the file is shared and to which package. It then
 * posts a DownloadNotificationUpdate, writes the decoded bytes to either a content Uri or a plain
 * File, and posts a DownloadedFileAction. Any failure other than cancellation is logged and
 * becomes a DownloadFailedAction.
 */
package com.dorderio.app.activity.main

import android.util.Base64
import android.util.Log
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.App
import com.dorderio.core.base.cacheDir
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.logException
import com.dorderio.core.util.uiThread
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException

/**
 * Decodes a base64 data URL into a file and reports progress, completion or failure
 * back to the activity.
 */
class FileDownloadAction(

    private val shareToPackage: String?,

    private val format: Format,

    private val nameWithoutExtension: String,

    private val mimeType: String,

    private val dataUrl: String,

    private val nameWithExtension: String,

    private val notificationId: Int,

    private val project: Project,

    private val activity: DesignEditorActivity,

    private val export: DesignEditorActivity.PendingExport

) {
    suspend operator fun invoke(activityHolder: ActivityHolder<DesignEditorActivity>) {
        try {
            // A null shareToPackage means a plain save; any non-null package, including this app's
            // own, counts as sharing.
            val shareAfterSave = shareToPackage != null
            // Sharing to another app writes the file into a dedicated shared folder
            val inPlaceShareIntoAppStorage = shareAfterSave && shareToPackage!= App.THIS.getPackageName()

            // Returns without posting anything if the holder no longer yields an activity.
            val activity = activityHolder.activity.get() ?: return

            // deviceUri is also true for a null package, because null differs from this app's
            // package name, so it is always ANDed with shareAfterSave: shareToPackage = null gives
            // deviceUri true but passes false.
            val deviceUri = shareToPackage != App.THIS.getPackageName()
            // In this branch shareAfterSave and deviceUri are both true, so createOutput gets
            // deviceUri = true.
            val publicFile = if (inPlaceShareIntoAppStorage) {
                // A MIME type starting with "video", such as video/mp4, goes to shared_videos
                // under cacheDir; any other type, such as image/png, goes to shared_images.
                if (mimeType.startsWith("video")) {
                    format.createOutput(
                        context = activity,
                        nameWithoutExtension = nameWithoutExtension,
                        directory = File(cacheDir, "shared_videos"),
                        deviceUri = shareAfterSave && deviceUri,
                    )
                } else {
                    format.createOutput(
                        context = activity,
                        nameWithoutExtension = nameWithoutExtension,
                        directory = File(cacheDir, "shared_images"),
                        deviceUri = shareAfterSave && deviceUri,
                    )
                }
            } else {
                // Reached for plain saves and for shares to this app's own package; in both cases
                // shareAfterSave && deviceUri is false and no directory is passed.
                format.createOutput(
                    context = activity,
                    nameWithoutExtension = nameWithoutExtension,
                    directory = null,
                    deviceUri = shareAfterSave && deviceUri,
                )
            }

            // createOutput returns a pair: first is the File and second an optional Uri, and a
            // non-null Uri takes the bytes instead of the File.
            val new = publicFile.first
            val uri = publicFile.second

            // Posted before the payload is decoded or written.
            uiThread(
                activityHolder,
                action = DownloadNotificationUpdate(
                    nameWithExtension,
                    notificationId,
                ),
            )
            // Keeps the text after the first ";base64," marker, so "data:image/png;base64,AAAA"
            // gives "AAAA"; when the marker is missing, the whole dataUrl is decoded as base64.
            val base64 = dataUrl.substringAfter(";base64,", dataUrl)

            // The activity is read from the holder again here rather than reusing the one read
            // earlier.
            val out: OutputStream = if (uri != null) {
                // Throws into the catch below, which posts the failure action, if the activity is
                // gone or the resolver gives no stream.
                val contentResolver = activityHolder.activity.get()?.contentResolver
                    ?: throw IllegalStateException("No content resolver for output")
                contentResolver.openOutputStream(uri)
                    ?: throw IllegalStateException("No output stream for $uri")
            } else {
                // With no Uri, the bytes go straight to the File from createOutput.
                FileOutputStream(new)
            }
            // The whole payload is decoded into memory before copying, and use closes both streams
            // even when the decode or the copy throws; malformed base64 makes Base64.decode throw
            // IllegalArgumentException, which lands in the catch below.
            out.use { o ->
                ByteArrayInputStream(Base64.decode(base64, Base64.NO_WRAP)).use { i ->
                    i.copyTo(o)
                }
            }

            // Posted only after the output stream is closed; it receives the activity given to the
            // constructor, not the one read from the holder.
            uiThread(
                activityHolder,
                action = DownloadedFileAction(
                    notificationId,
                    shareAfterSave,
                    shareToPackage,
                    new,
                    mimeType,
                    nameWithExtension,
                    project,
                    this@FileDownloadAction.activity,
                )
            )
        } catch (t: Throwable) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as a
            // failed download.
            if (t is CancellationException) throw t
            // Every other Throwable, including the missing-resolver and missing-stream checks and
            // createOutput errors, is logged and then reported with the format and pending export.
            logException(Log.ERROR, t)
            uiThread(
                activityHolder,
                action = DownloadFailedAction(
                    notificationId,
                    nameWithExtension,
                    project,
                    export,
                    this@FileDownloadAction.activity,
                    format,
                ),
            )
        }
    }
}
