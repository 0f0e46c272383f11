/*
 * Runs one background job: it either reverses a single part or assembles the whole project, then
 * records any failure and reports the outcome on the main dispatcher. The notification is built on
 * the main dispatcher before the work starts and is handed to whichever worker runs. The failure,
 * or null, drives both the modification-time step and the result handling.
 */
package com.dorderio.dynamic

import android.content.Intent
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.mainDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal suspend fun VideoAssemblyService.processVideoAssembly(
    reversePart: VideoPart?,
    project: VideoProject,
    lastModifiedMs: Long,
    reversePartIndex: Int,
    contextToAddResult: BrandKitContext?,
    useInEditorAfterUploadToBrandKit: Boolean,
    intent: Intent,
    share: Boolean,
    publishToYouTube: Boolean
) {
    // A non-null reversePart selects its reversed file and path. Otherwise the project's assembled
    // file and that file's own path are used.
    val file = reversePart?.reversedFile() ?: project.assembledFile(this, project.extension)
    val path = reversePart?.reversedPath() ?: file.path

    val notificationBuilder = withContext(mainDispatcher()) {
        buildNotification(path, file)
    }

    val error: Throwable? = try {
        if (reversePart != null)
            processReversePart(project.id, reversePartIndex, path, notificationBuilder)
        else {
            assembleVideo(project, file, path, isMainApp = contextToAddResult != null, notificationBuilder)
        }
        null
    } catch (e: Throwable) {
        // Cancellation is rethrown so it keeps propagating. Every other throwable, including
        // Errors such as OutOfMemoryError, is logged and becomes the job's result.
        if (e is CancellationException) throw e
        logThrowable(6, e)
        e
    }

    VideoProject.recordError(error)
    // The FFmpegKit statistics callback is cleared whether or not the job failed.
    FFmpegKitConfig.enableStatisticsCallback(null)

    if (error == null) {
        // Only a successful output has the given modification time set on it.
        file.setLastModified(lastModifiedMs)
    }

    withContext(mainDispatcher()) {
        showHandleIntentResult(path, error, reversePart, file, contextToAddResult,
            useInEditorAfterUploadToBrandKit, intent, share, publishToYouTube, project)
    }
}
