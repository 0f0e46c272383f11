/*
 * Turns a finished job's outcome into what the user sees. Cancelled jobs are ignored, and a
 * successful reverse-part job only drops its notification. Failures are mapped to failure
 * notifications, first by message text and then by error type. A successful assembly is scanned
 * and then either handed to the upload service or shown as a finished notification, with optional
 * YouTube publishing or sharing. It runs on the main dispatcher and switches to the background
 * dispatcher only to build the open-file intent.
 */
package com.dorderio.dynamic

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.uploadToYouTube
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.IntentFactory
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.launchService
import com.dorderio.core.util.scanFile
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.io.FileSystemException
import kotlinx.coroutines.withContext

/**
 * Adds an Open button only when a pending intent exists. A null intent, as in the share case,
 * leaves the builder unchanged.
 */
private fun addOpenAction(intent: PendingIntent?, builder: NotificationCompat.Builder) {
    intent?.let {
        builder.addActionButton(R.drawable.ic_launch_24dp, R.string.open, it)
    }
}

internal suspend fun VideoAssemblyService.showHandleIntentResult(
    path: String,
    error: Throwable?,
    reversePart: VideoPart?,
    file: File,
    contextToAddResult: BrandKitContext?,
    useInEditorAfterUploadToBrandKit: Boolean,
    intent: Intent,
    share: Boolean,
    publishToYouTube: Boolean,
    project: VideoProject
) {
    // A job the user cancelled gets no result notification and no follow-up action.
    if (isCancelled(path))
        return

    when {
        // A successful reverse-part job only removes its notification, and the service may stop
        // once no jobs are left running.
        error == null && reversePart != null ->
            cancelNotification(path, scheduleStopIfNoRunningJobsAfter = true)
        error != null -> {
            // The two known validation messages pass no initial intent, while other failures pass
            // the original intent. For FileSystemException, the megabytes shown are the summed
            // play durations in ms, each divided by its speed when that is not 1, then divided by
            // 1000 for gif and 4000 otherwise. For example, parts of 60000 ms at speed 2 and 40000
            // ms at speed 1 sum to 70000, which shows 17 for non-gif output or 70 for gif.
            when (error.message) {
                "Project has no segments" ->
                    notifyFailure(
                        initialIntent = null,
                        pathToAdd = path,
                        text = resourceString(R.string.this_project_has_no_valid_segments_please_add_at_least_one)
                    )
                "Project duration is too long for upload to assets" -> {
                    // The limit is held in milliseconds and shown in whole seconds, truncated, so
                    // 90500 ms shows as 90.
                    val maxSeconds = TimeUnit.MILLISECONDS.toSeconds(AppConfig.maxVideoDurationMs())
                    notifyFailure(
                        initialIntent = null,
                        pathToAdd = path,
                        text = formattedString(R.string.videos_are_limited_to_no_longer_than_d_seconds,
                            maxSeconds)
                    )
                }
                else -> when (error) {
                    is OutOfMemoryError ->
                        notifyFailure(
                            initialIntent = intent,
                            pathToAdd = path,
                            text = resourceString(R.string.insufficient_memory_please_close_other_apps_and_retry),
                            fileName = file.name
                        )
                    is FileSystemException ->
                        notifyFailure(
                            initialIntent = intent,
                            pathToAdd = path,
                            text = formattedString(R.string.insufficient_storage_space_please_free_up_at_least_d_mb,
                                project.pages.sumOf { part ->
                                    if (part.speed != 1f) (part.getPlayDuration() / part.speed).toLong()
                                    else part.getPlayDuration()
                                } / if (project.extension == "gif") 1000L else 4000L)
                        )
                    else ->
                        notifyFailure(
                            initialIntent = intent,
                            pathToAdd = path,
                            text = resourceString(R.string.terrible_failure),
                            fileName = file.name,
                            fileAction = FileAction.CONTACT
                        )
                }
            }
        }
        else -> {
            // Every successful assembly is scanned before it is uploaded, shown or shared.
            scanFile(file)

            // A non-null context sends the result to the upload service instead of showing a
            // notification. The context travels as its ordinal, and the folder id is 0 when the
            // incoming intent lacks it.
            if (contextToAddResult != null) {
                cancelNotification(path, scheduleStopIfNoRunningJobsAfter = true)
                launchService(
                    intent = IntentFactory.create(
                        this@showHandleIntentResult,
                        VideoUploadService::class.java,
                        "item".to(path),
                        "argUseInEditorAfterUploadToBrandKit".to(useInEditorAfterUploadToBrandKit),
                        "argBrandKitContext".to(contextToAddResult.ordinal),
                        "argFolderId".to(intent.getLongExtra("argFolderId", 0L))
                    ).setData(null)
                )
            } else { // Show in notification or share
                // Sharing gets no pending intent, so its notification has no tap action and no
                // Open button and is titled as still processing.
                val pendingIntent =
                    if (share)
                        null
                    else {
                        withContext(backgroundDispatcher) {
                            this@showHandleIntentResult.openFileIntent(
                                file = file,
                                path = path
                            )
                        }
                    }

                // intentAsButton and the block both depend on the same pending intent, so the Open
                // action appears only when that intent exists.
                notifyResult(
                    tag = path,
                    title = resourceString(if (share) R.string.processing else R.string.finished),
                    fileName = file.name,
                    extraIcon = if (share) null else FileAction.OPEN,
                    intent = pendingIntent,
                    intentAsButton = pendingIntent != null,
                    block = {
                        addOpenAction(pendingIntent, this)
                    }
                )

                // Publishing wins over sharing when both flags are set, and either one marks the
                // job finished before its follow-up.
                if (publishToYouTube) {
                    finishJob(path, true)

                    val media = Media(Media.typeLocalUrl)
                    media.fileUrl = path
                    // The flag is reset before sending so that a stale true left by an earlier
                    // command cannot skip this upload.
                    Dorderio.commandHandled = false
                    CommandEvent("cmdPublishToYouTube", media = media).send()

                    // Upload from here unless a listener handled the command
                    if (!Dorderio.commandHandled) {
                        uploadToYouTube(media)
                    }
                } else if (share) {
                    finishJob(path, true)

                    // Sharing is delegated to the project, with this service as the context.
                    project.shareVideo(this)
                }
            }
        }
    }
}
