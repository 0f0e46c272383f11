package com.dorderio.dynamic

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFprobeKit
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileStatus
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.NotificationService
import com.dorderio.app.utilities.AppConfig
import com.dorderio.core.util.ensureNotificationChannel
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.streamType
import com.solrelix.dorderio.R
import java.io.File
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Assembles a video project (the intent's "argProjectId") with ffmpeg into one video, or reverses
 * one of its parts ("argReversePartIndex"), showing the progress in a notification keyed by the
 * output's path; the finished video opens from the notification, or is shared ("argShare"), added
 * to a brand kit ("argBrandKitContext") or published to YouTube ("argYouTube").
 */
class VideoAssemblyService : NotificationService(
    "prefsKeyVideoAssemblyStatus", "cmdVideoAssemblyProgress", "cmdVideoAssemblySuccess", "cmdVideoAssemblyFail"
) {
    /** The format of the video being assembled: "mp4" or "gif". */
    var outputFormat: String = "mp4"

    val outputExtension: String get() = outputFormat

    private val cancelledPaths: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val runningPaths: MutableSet<String> = Collections.synchronizedSet(HashSet())

    override fun handleIntent(intent: Intent) {
        intent.getStringExtra(EXTRA_CANCEL_JOB)?.let { path ->
            cancelledPaths += path
            com.arthenica.ffmpegkit.FFmpegKit.cancel()
            cancelNotification(path, scheduleStopIfNoRunningJobsAfter = true)
            return
        }

        val projectId = intent.getStringExtra("argProjectId")
        val project = VideoProject.storedProjects().find { it.id == projectId } ?: return
        outputFormat = project.extension
        val reversePartIndex = intent.getIntExtra("argReversePartIndex", -1)
        val contextIndex = intent.getIntExtra("argBrandKitContext", -1)

        scope.launchIn(ioDispatcher) {
            processVideoAssembly(
                project.pages.getOrNull(reversePartIndex),
                project,
                project.modified,
                reversePartIndex,
                BrandKitContext.values().getOrNull(contextIndex),
                intent.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false),
                intent,
                intent.getBooleanExtra("argShare", false),
                intent.getBooleanExtra("argYouTube", false)
            )
        }
    }

    fun isCancelled(path: String) = path in cancelledPaths

    /** A progress notification for the job on [tag]; with [manualCancel] it has a button that cancels the job. */
    fun buildProgressNotification(tag: String, title: String, progress: Int, manualCancel: Boolean): NotificationCompat.Builder {
        runningPaths += tag
        cancelledPaths -= tag
        setBusy(tag, true)
        ensureNotificationChannel(this, CHANNEL, getString(R.string.app_name))
        val builder = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_insert_drive_file_24dp)
            .setContentTitle(progressTitle)
            .setContentText(title)
            .setProgress(100, progress, false)
        if (manualCancel) {
            val cancel = PendingIntent.getService(
                this, notificationId(tag), Intent(this, VideoAssemblyService::class.java).putExtra(EXTRA_CANCEL_JOB, tag), pendingIntentFlags()
            )
            builder.addAction(0, getString(android.R.string.cancel), cancel)
        }
        return builder
    }

    /** Shows the job on [path] ([name]) at [progress] percent in [builder], and tells the screens. */
    fun notifyProgress(
        path: String,
        name: String,
        progress: Int,
        isVideo: Boolean,
        ongoing: Boolean,
        onlyAlertOnce: Boolean,
        builder: NotificationCompat.Builder,
        stopShouldHide: Boolean
    ): NotificationCompat.Builder {
        builder.setContentText(name).setProgress(100, progress, false).setOngoing(ongoing).setOnlyAlertOnce(onlyAlertOnce)
        post(path, builder)
        publish(progressCommand, FileStatus(progressCommand, path, notificationId(path), progress, message = name, processName = if (isVideo) "video" else null))
        if (stopShouldHide && isCancelled(path)) dismiss(path)
        return builder
    }

    /**
     * The progress of a step of the job on [path]; without [showNotifications] only the screens
     * hear of it. Each step here reports the job's whole [progress] ([absoluteProgress]) in one
     * notification ([singleCountdown]).
     */
    fun showProgressNotification(
        path: String,
        name: String,
        progress: Int,
        showNotifications: Boolean,
        singleCountdown: Boolean,
        absoluteProgress: Boolean,
        builder: NotificationCompat.Builder?
    ): NotificationCompat.Builder {
        val notificationBuilder = builder ?: buildProgressNotification(path, name, progress, manualCancel = !singleCountdown)
        if (showNotifications)
            notifyProgress(path, name, progress, isVideo = true, ongoing = true, onlyAlertOnce = true, builder = notificationBuilder, stopShouldHide = false)
        else
            publish(progressCommand, FileStatus(progressCommand, path, notificationId(path), progress, indeterminate = !absoluteProgress, message = name))
        return notificationBuilder
    }

    /** Removes the notification of [path]; the service stops once no job is left, when asked to. */
    fun cancelNotification(path: String, scheduleStopIfNoRunningJobsAfter: Boolean) {
        dismiss(path)
        finishJob(path, scheduleStopIfNoRunningJobsAfter)
    }

    fun notifyFailure(initialIntent: Intent?, pathToAdd: String, text: String, fileName: String? = null, fileAction: FileAction? = FileAction.RETRY) {
        showFailed(null, pathToAdd, text, fileName, if (initialIntent != null) fileAction else null)
        finishJob(pathToAdd, true)
    }

    /** Tells that the job on [tag] ended: [title], the file [fileName], opened by [intent]; [block] adds buttons. */
    fun notifyResult(
        tag: String,
        title: String,
        fileName: String,
        extraIcon: FileAction?,
        intent: PendingIntent?,
        intentAsButton: Boolean,
        block: NotificationCompat.Builder.() -> Unit
    ) {
        showActionRequired(tag, "$title: $fileName", extraIcon ?: FileAction.OPEN, intent, isExtra = false) { builder ->
            if (intentAsButton) builder.setContentIntent(intent)
            builder.block()
        }
        setBusy(tag, false)
    }

    /** Ends the job on [path]; the service stops when [stopIfIdle] and no other job runs. */
    fun finishJob(path: String, stopIfIdle: Boolean) {
        runningPaths -= path
        setBusy(path, false)
        if (stopIfIdle && runningPaths.isEmpty()) stopSelf()
    }

    private fun post(path: String, builder: NotificationCompat.Builder) {
        try {
            NotificationManagerCompat.from(this).notify(notificationId(path), builder.build())
        } catch (e: SecurityException) {
            // Without the permission to post notifications, the status events still tell the app.
        }
    }

    /**
     * Joins the segments of [project] into [file] ([path]): each video part from its trim start for
     * its play length at its speed (its reversed copy when reversed), each image part shown for its
     * length, all at the project's size; a part without sound is silent.
     */
    suspend fun assembleVideo(project: VideoProject, file: File, path: String, isMainApp: Boolean, notificationBuilder: NotificationCompat.Builder) {
        project.updateSegments(false)
        val segments = project.segments
        if (segments.isEmpty()) throw Exception("Project has no segments")

        val totalDuration = segments.sumOf { (it.getPlayDuration() / it.speed).toLong() }.coerceAtLeast(1L)
        if (isMainApp && totalDuration > AppConfig.maxVideoDurationMs()) throw Exception("Project duration is too long for upload to assets")

        val width = project.size.width.toInt().takeIf { it > 0 }?.let { it / 2 * 2 } ?: 640
        val height = project.size.height.toInt().takeIf { it > 0 }?.let { it / 2 * 2 } ?: 360
        val args = defaultArgs().toMutableList()
        val filters = StringBuilder()

        segments.forEachIndexed { i, part ->
            val seconds = part.getPlayDuration() / 1000.0
            val source = part.getPlaybackPath() ?: part.path!!
            val hasAudio = part.isVideo && FFprobeKit.getMediaInformation(source).mediaInformation?.streams
                ?.any { it.type == streamType(VideoPart.Type.AUDIO) } == true
            if (part.isImage) args += listOf("-loop", "1")
            else args += listOf("-ss", (part.trimStart / 1000.0).toString())
            args += listOf("-t", seconds.toString(), "-i", source)

            val speed = if (part.isVideo) part.speed.takeIf { it > 0f } ?: 1f else 1f
            filters.append("[$i:v]scale=$width:$height:force_original_aspect_ratio=decrease,pad=$width:$height:-1:-1,setsar=1,format=yuv420p,setpts=(PTS-STARTPTS)/$speed,fps=30[v$i];")
            if (hasAudio)
                filters.append("[$i:a]aresample=44100,aformat=channel_layouts=stereo,asetpts=PTS-STARTPTS,atempo=$speed[a$i];")
            else
                filters.append("anullsrc=r=44100:cl=stereo,atrim=duration=${seconds / speed}[a$i];")
        }
        segments.indices.forEach { filters.append("[v$it][a$it]") }
        filters.append("concat=n=${segments.size}:v=1:a=1[v][a]")

        args += listOf("-filter_complex", filters.toString(), "-map", "[v]")
        if (project.extension == "gif") args += listOf("-loop", "0") else args += listOf("-map", "[a]", "-c:v", "mpeg4", "-q:v", "3", "-c:a", "aac")
        args += file.path

        val cancelled = Ref.BooleanRef()
        val progressUpdated = BooleanArray(1)
        FFmpegKitConfig.enableStatisticsCallback { statistics ->
            scope.launch { showEncodingProgress(0.0, statistics, totalDuration, cancelled, file, progressUpdated, path, notificationBuilder) }
        }
        executeFfmpeg(args, file, "Video assembly", project = project)
        saveQuietly(project)
    }

    /** Writes the part [index] of the project [projectId] played backwards to [path], and marks it reversed. */
    suspend fun processReversePart(projectId: String, index: Int, path: String, notificationBuilder: NotificationCompat.Builder) {
        val project = VideoProject.storedProjects().find { it.id == projectId } ?: throw Exception("Project has no segments")
        val part = project.pages[index]
        val source = part.path!!
        val file = File(path)
        var builder: NotificationCompat.Builder? = notificationBuilder
        FFmpegKitConfig.enableStatisticsCallback { statistics ->
            val progress = (statistics.time * 100 / part.baseDuration.coerceAtLeast(1L)).toInt().coerceIn(0, 100)
            builder = reversedSegmentProgress(this, path, File(source), progress, builder)
        }
        executeFfmpeg(defaultArgs() + listOf("-i", source, "-vf", "reverse", "-af", "areverse", path), file, "Video part reversal", project = project)
        part.reversePath = path
        markPartReversed(part, project)
        markProjectReversed(project)
    }

    companion object {
        private const val CHANNEL = "default"

        /** The extra with which the notification's cancel button stops the job on its path. */
        const val EXTRA_CANCEL_JOB = "argCancelVideoAssembly"

        /** Shows [progress] of the job on [path] unless it was cancelled, and notes that progress was shown. */
        suspend fun showProgress(
            cancelled: Ref.BooleanRef,
            service: VideoAssemblyService,
            file: File,
            progressUpdated: BooleanArray,
            path: String,
            notificationBuilder: NotificationCompat.Builder,
            progress: Int,
            encoding: Boolean = false
        ) {
            if (cancelled.element || service.isCancelled(path)) {
                cancelled.element = true
                return
            }
            progressUpdated[0] = true
            service.showProgressNotification(path, file, progress, notificationBuilder)
        }
    }
}
