package com.dorderio.dynamic

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.appyvet.materialrangebar.RangeBar
import com.dorderio.app.activity.main.StickerViewEditorActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionItem
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Size
import com.dorderio.app.model.TimeFormat
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoPartModel
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.formatAsPlaybackTime
import com.dorderio.app.utilities.AudioProbe
import com.dorderio.app.utilities.RendererEventListener
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.AsyncContext
import com.dorderio.core.util.display
import com.dorderio.core.util.hideKeyboard
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.toast
import com.dorderio.core.util.uiThread
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.gson.reflect.TypeToken
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint
import de.greenrobot.event.EventBus
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Edits a video project (the intent's "argProjectId"): plays its segments one after another, trims
 * the segment shown with the range bar, has a segment reversed and the whole video assembled by
 * [VideoAssemblyService], and shares the frame shown as a still image.
 */
@AndroidEntryPoint(StickerViewEditorActivity::class)
class VideoEditorActivity : Hilt_VideoEditorActivity(arrayOf()), Player.Listener, RendererEventListener {
    lateinit var project: VideoProject

    var player: ExoPlayer? = null

    val playerView: PlayerView by lazy { findViewById(R.id.player_view) }
    private val rangeBar: RangeBar by lazy { findViewById(R.id.range_bar) }
    private val startText: EditText by lazy { findViewById(R.id.trim_start) }
    private val endText: EditText by lazy { findViewById(R.id.trim_end) }
    private val positionText: TextView by lazy { findViewById(R.id.position) }

    /** Whether a decoder that fails may hand over to the next one that plays the format. */
    var isDecoderFallbackEnabled = true

    /** The sources of all segments, in their order, as the player plays them. */
    var mediaSource: MediaSource? = null

    /** The sources joined for playing, or null while one segment plays alone (as while it is trimmed). */
    var concatenatedSource: MediaSource? = null

    /** Set when the player is to start the segment from its beginning once it plays. */
    var seekToStartPending = false

    /** While the video is being assembled by the service. */
    var isExporting = false

    /** Whether the video is shared once it is saved. */
    var andShareAfterSave = false

    /** A voice-over being recorded along with playback, if any. */
    private var recorder: MediaRecorder? = null

    private val audioTracks = mutableListOf<VideoPartModel>()

    /** The trim that the user is setting, and its segment; null when none. */
    private var trimAction: ElementActionItem? = null
    private var trimmedSegment: VideoPart? = null
    private var trimStartTime: Ref.LongRef? = null
    private var trimEndTime: Ref.LongRef? = null

    private val tracker = ProgressTracker()

    override fun getLayoutResource() = R.layout.activity_video_editor

    override fun createView(savedInstanceState: Bundle?) {
        project = VideoProject.storedProjects().find { it.id == intent.getStringExtra("argProjectId") } ?: run {
            finish()
            return
        }
        title = project.title
        findViewById<android.view.View>(R.id.button_trim).setOnClickListener { startTrim() }
        findViewById<android.view.View>(R.id.button_accept).setOnClickListener { acceptTrim() }
        findViewById<android.view.View>(R.id.button_reverse).setOnClickListener { reverseSegment() }
        findViewById<android.view.View>(R.id.button_save).setOnClickListener { lifecycleScope.launch { exportSelectedSegment(0, currentSegment() ?: return@launch, 0L) } }
        findViewById<android.view.View>(R.id.button_share_still).setOnClickListener { shareStillImage() }
        // A time typed into a trim field counts once the field is left; the player takes the focus
        // from the fields when it is tapped, and the keyboard goes.
        startText.onFocusChangeListener = VideoEditorFieldFocusListener()
        endText.onFocusChangeListener = VideoEditorFieldFocusListener()
        playerView.isFocusableInTouchMode = true
        playerView.onFocusChangeListener = VideoEditorHideKeyboardFocusListener()
        EventBus.getDefault().register(this)

        val context = AsyncContext(WeakReference(this))
        lifecycleScope.launch(Dispatchers.IO) { reloadMetadataThenCreatePlayer(context) }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        tracker.stop()
        player?.release()
        audioTracks.forEach { it.player.release() }
        super.onDestroy()
    }

    /** A part of the project was reversed by the service: the editor plays the project as it is stored now. */
    fun onEvent(event: CommandEvent) {
        // The video that this editor had the service assemble is done, or could not be made.
        if (isExporting && (event.command == "cmdVideoAssemblySuccess" || event.command == "cmdVideoAssemblyFail")) {
            uiThread { VideoEditorResultFunction().invoke(this, event.command == "cmdVideoAssemblySuccess") }
            return
        }
        if (event.command != "cmdVideoPartReversed" || (event.data as? VideoProject)?.id != project.id) return
        uiThread {
            project = VideoProject.storedProjects().find { it.id == project.id } ?: project
            reloadPlayer()
        }
    }

    /**
     * Reads the overlay [elementsJson] into the project, then calls [onLoaded] here and [then] on
     * the main thread; [notifyChanges] tells the lists of the project's change.
     */
    fun loadElements(
        context: AsyncContext<VideoEditorActivity>,
        elementsJson: String,
        notifyChanges: Boolean,
        onLoaded: (VideoEditorActivity) -> Unit,
        then: (VideoEditorActivity) -> Unit
    ) {
        val activity = context.weakRef.get() ?: return
        activity.project.elements = elementsJson.fromJson(object : TypeToken<MutableList<EditorElement>>() {}, "elements") ?: mutableListOf()
        if (notifyChanges) activity.project.persist()
        onLoaded(activity)
        context.uiThread(then)
    }

    /** Plays the project's segments from the start. */
    fun reloadPlayer() {
        lifecycleScope.launch {
            loadSegmentSources()
            concatenatedSource = mediaSource
            player?.setMediaSource(mediaSource!!)
            player?.prepare()
        }
    }

    suspend fun createSegmentSource(part: VideoPart, dataSourceFactory: DataSource.Factory): MediaSource =
        createMediaSource(part, dataSourceFactory, false)

    /** The source of [part], clipped to its trim unless [showFull]. */
    suspend fun createMediaSource(part: VideoPart, dataSourceFactory: DataSource.Factory?, showFull: Boolean): MediaSource = coroutineScope {
        toMediaSourceSuspendLambda(dataSourceFactory ?: DefaultDataSource.Factory(this@VideoEditorActivity), this@VideoEditorActivity, part, showFull)()
    }

    fun playbackUri(part: VideoPart): Uri {
        val path = part.getPlaybackPath() ?: part.path!!
        return if (path.startsWith("content:")) Uri.parse(path) else Uri.fromFile(File(path))
    }

    fun activePlayer(): ExoPlayer? = player

    fun progressTracker() = tracker

    /** The segment that the player shows now. */
    fun currentSegment(): VideoPart? = trimmedSegment ?: project.segments.getOrNull(player?.currentMediaItemIndex ?: 0)

    /** The segment that plays at [timeMs] of the video, and the time into it. */
    fun segmentPositionAt(timeMs: Long): Pair<Int, Long> {
        var start = 0L
        project.segments.forEachIndexed { index, part ->
            val length = (part.getPlayDuration() / part.getPlaybackSpeed()).toLong()
            if (timeMs < start + length) return index to (timeMs - start)
            start += length
        }
        return (project.segments.size - 1).coerceAtLeast(0) to 0L
    }

    fun seekTo(segmentIndex: Int, positionMs: Long) {
        player?.seekTo(segmentIndex, positionMs)
    }

    /** Starts the segment from its beginning when that is pending. */
    fun seekTo() {
        if (seekToStartPending) {
            seekToStartPending = false
            player?.seekTo(0, 0L)
        }
    }

    /** Shows the time [timeMs] of the segment that plays alone, as while it is trimmed. */
    fun seekWithinSegment(timeMs: Long) {
        player?.seekTo(timeMs)
    }

    fun startRecording() {
        recorder?.resume()
    }

    fun pauseRecording() {
        recorder?.pause()
    }

    fun onPlayPaused() {
        tracker.stop()
    }

    /** Plays the project's audio parts along with the video. */
    fun resumeAudio() {
        if (audioTracks.isEmpty())
            project.pages.filter { it.isAudio }.forEachIndexed { index, part ->
                val model = VideoPartModel(part, ExoPlayer.Builder(this).build())
                audioTracks += model
                VideoPartInvoker(part.getFile()?.exists() == true, this, part, model, index).invoke()
            }
        audioTracks.filter { it.enabled }.forEach { it.player.playWhenReady = player?.playWhenReady == true }
    }

    fun pauseAudio() {
        audioTracks.forEach { it.player.pause() }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) tracker.start() else tracker.stop()
    }

    override fun onSyncTime(timeUs: Long, isSeeking: Boolean) {}

    override fun updatePosition(timeUs: Long, fromPlayback: Boolean) {}

    /** Saving failed before: the export is offered again, sharing the video when [andShareAfterSave]. */
    fun restoreSavingErrorFlow() {
        AlertBuilder(this).apply { VideoEditorSetUpAlertFunction().invoke(this) }.display()
    }

    /** Has the service assemble the video, then share it when [share]. */
    fun saveVideo(share: Boolean) {
        isExporting = true
        andShareAfterSave = share
        project.persist(notifyChanges = false)
        project.export(
            this, share,
            BrandKitContext.values().getOrNull(intent.getIntExtra("argBrandKitContext", -1)),
            intent.getLongExtra("argFolderId", 0L),
            intent.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false),
            intent.getBooleanExtra("argYouTube", false)
        )
    }

    /** Shares the file of [segment] as it is. */
    fun shareSegment(segment: VideoPart, timeMs: Long) {
        val file = segment.getFile() ?: return
        startActivity(Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
            project.title
        ))
    }

    /** Shows the whole current segment with the range bar over it, to set its trim. */
    private fun startTrim() {
        val segment = currentSegment() ?: return
        val trimElement = EditorElement(UUID.randomUUID().toString(), ElementType.image)
        val item = ElementActionItem(ElementActionType.Trim, trimElement)
        trimAction = item
        trimmedSegment = segment
        val startTime = Ref.LongRef().apply { element = segment.trimStart }
        val endTime = Ref.LongRef().apply { element = segment.trimEnd }
        trimStartTime = startTime
        trimEndTime = endTime
        val updating = Ref.BooleanRef().apply { element = true }
        rangeBar.setTickRange(0f, segment.baseDuration.toFloat())
        rangeBar.setOnRangeBarChangeListener(
            TimePeriodRangeListener(updating, Ref.BooleanRef(), rangeBar, startTime, trimElement, item, segment, startText, endTime, segment.baseDuration, endText, this)
        )
        rangeBar.setRangePinsByIndices(startTime.element.toInt(), endTime.element.toInt())
        startText.setText(TimeFormat.formatTime(startTime.element, endTime.element))
        endText.setText(TimeFormat.formatTime(endTime.element, startTime.element))
        updating.element = false
        lifecycleScope.launch { resetPlayerForSegment(segment, item) }
    }

    /** Keeps the trim set on the range bar and plays the project again. */
    private fun acceptTrim() {
        val segment = trimmedSegment ?: return
        trimAction = null
        trimmedSegment = null
        trimStartTime = null
        trimEndTime = null
        rangeBar.setOnRangeBarChangeListener(null)
        segment.postUpdate(project, true)
        project.persist()
        reloadPlayer()
    }

    /** Has the service write the current segment played backwards; the editor plays it once it is done. */
    private fun reverseSegment() {
        val segment = currentSegment() ?: return
        AudioProbe.tools?.startVideoAssemblyService(this, "argProjectId" to project.id, "argReversePartIndex" to project.pages.indexOf(segment))
    }

    /** Shares the frame shown now, at the project's size, as an image. */
    private fun shareStillImage() {
        val segment = currentSegment() ?: return
        val timeMs = player?.currentPosition ?: 0L
        val size = project.size.takeIf { it.width > 0f && it.height > 0f } ?: Size(segment.getCropWidth().toFloat(), segment.getCropHeight().toFloat())
        val elapsed = project.segments.takeWhile { it != segment }.sumOf { it.getPlayDuration() } + timeMs
        checkStillImageShare()
        val block = shareStillImageSuspendLambda(size, segment, segment.trimStart + timeMs, null, 0, null, 0, this, elapsed)
        val context = AsyncContext(WeakReference(this))
        lifecycleScope.launch(Dispatchers.IO) { context.block() }
    }

    fun shareStillImageStep3(uri: Uri, jpg: Boolean) = sendStillImage(uri, jpg)

    fun showShareFailure() = toast(this, R.string.terrible_failure)

    val isAlive: Boolean get() = !isFinishing && !isDestroyed

    fun isUsable(): Boolean = isAlive

    /** While the video is being assembled, leaving the editor is asked about first. */
    override fun handleBackPress(): Boolean {
        if (!isExporting) return super.handleBackPress()
        AlertBuilder(this).apply { VideoEditorConfigureAlertFunction().invoke(this) }.display()
        return true
    }

    companion object {
        private fun editorOf(view: View): VideoEditorActivity? = view.context.findActivity() as? VideoEditorActivity

        private fun editorOf(dialog: DialogInterface): VideoEditorActivity? =
            ((dialog as? Dialog)?.ownerActivity ?: (dialog as? Dialog)?.context?.findActivity()) as? VideoEditorActivity

        /** The alert of a failed save: try again, or leave it. */
        @JvmStatic
        fun setUpAlert(builder: AlertBuilder): Any {
            builder.title = builder.ctx.getString(R.string.video_not_saved)
            builder.message = builder.ctx.getString(R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
            builder.positiveButton(R.string.retry) { VideoEditorDialogActionFunction().invoke(it) }
            builder.negativeButton(R.string.cancel) { VideoEditorDialogCancelFunction().invoke(it) }
            builder.onCancelled { VideoEditorDialogCancelFunction().invoke(it) }
            return Unit
        }

        /** Saving again after it failed, sharing the video afterwards when that was asked. */
        @JvmStatic
        fun onDialogAction(dialog: DialogInterface): Any {
            dialog.dismiss()
            editorOf(dialog)?.let { it.saveVideo(it.andShareAfterSave) }
            return Unit
        }

        @JvmStatic
        fun onDialogCancel(dialog: DialogInterface): Any {
            dialog.dismiss()
            editorOf(dialog)?.isExporting = false
            return Unit
        }

        /** The alert shown when the editor is left while the video is being assembled. */
        @JvmStatic
        fun configureAlert(builder: AlertBuilder): Any {
            builder.message = builder.ctx.getString(R.string.video_still_being_made)
            builder.positiveButton(R.string.leave_editor) { VideoEditorDialogClickFunction().invoke(it) }
            builder.negativeButton(R.string.cancel) { VideoEditorDialogDismissFunction().invoke(it) }
            return Unit
        }

        @JvmStatic
        fun onDialogClick(dialog: DialogInterface): Any {
            dialog.dismiss()
            editorOf(dialog)?.let { VideoEditorChoiceFunction().invoke(it, true) }
            return Unit
        }

        @JvmStatic
        fun onDialogDismiss(dialog: DialogInterface): Any {
            dialog.dismiss()
            editorOf(dialog)?.let { VideoEditorChoiceFunction().invoke(it, false) }
            return Unit
        }

        /** [leave]: the editor closes; the service goes on assembling the video and reports it. */
        @JvmStatic
        fun handleChoice(activity: VideoEditorActivity, leave: Boolean): Any {
            if (leave) activity.finish()
            return Unit
        }

        /** The assembly ended: on failure, saving again is offered. */
        @JvmStatic
        fun handleResult(activity: VideoEditorActivity, success: Boolean?): Any {
            activity.isExporting = false
            if (success != true && activity.isAlive) activity.restoreSavingErrorFlow()
            return Unit
        }

        /** A trim field that is left applies the time typed into it ("m:ss", "m:ss.S" or seconds). */
        @JvmStatic
        fun onFieldFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) return
            val activity = editorOf(view) ?: return
            val segment = activity.trimmedSegment ?: return
            val startRef = activity.trimStartTime ?: return
            val endRef = activity.trimEndTime ?: return
            val element = activity.trimAction?.element ?: return
            val typed = parsePlaybackTime((view as TextView).text.toString())
            val start = if (view.id == R.id.trim_start) typed ?: startRef.element else startRef.element
            val end = if (view.id == R.id.trim_end) typed ?: endRef.element else endRef.element
            VideoEditorInvoker(startRef, endRef, activity, element, start, end, segment.baseDuration).invoke()
        }

        @JvmStatic
        fun hideKeyboardFromView(view: View, hasFocus: Boolean) {
            if (hasFocus) view.hideKeyboard()
        }

        /**
         * Sets the trim to [startTime]..[endTime], kept within 0..[duration] and in order: the
         * element, the segment, the range bar's pins and the fields follow, and the player shows
         * the new start.
         */
        fun updateElementTiming(
            startTimeRef: Ref.LongRef,
            endTimeRef: Ref.LongRef,
            activity: VideoEditorActivity,
            element: EditorElement,
            startTime: Long,
            endTime: Long,
            duration: Long
        ) {
            val start = startTime.coerceIn(0L, duration)
            val end = endTime.coerceIn(start, duration)
            startTimeRef.element = start
            endTimeRef.element = end
            element.setStartTime(start.takeIf { 0 < it })
            element.setEndTime(end.takeIf { it < duration })
            activity.trimmedSegment?.let {
                it.setStartTime(start)
                it.setEndTime(end)
            }
            activity.rangeBar.setRangePinsByIndices(start.toInt(), end.toInt())
            activity.startText.setText(TimeFormat.formatTime(start, end))
            activity.endText.setText(TimeFormat.formatTime(end, start))
            activity.seekWithinSegment(start)
        }

        /** An audio track plays [videoPart] when [enabled] (its file is there), else it stays silent. */
        @JvmStatic
        fun updateVideoPart(enabled: Boolean, editor: VideoEditorActivity, videoPart: VideoPart, partModel: VideoPartModel, trackPosition: Int): Any {
            partModel.enabled = enabled
            if (enabled) partModel.player.apply {
                setMediaItem(MediaItem.fromUri(editor.playbackUri(videoPart)))
                volume = videoPart.volume
                prepare()
            } else {
                partModel.player.stop()
                logDebug("Audio track $trackPosition has no file: it stays silent")
            }
            return Unit
        }

        /** Milliseconds of "m:ss", "m:ss.S", "h:mm:ss" or plain seconds; null when it is none of them. */
        internal fun parsePlaybackTime(text: String): Long? {
            val parts = text.trim().split(':')
            if (parts.any { it.isEmpty() }) return null
            val seconds = parts.last().toDoubleOrNull() ?: return null
            var minutes = 0L
            for (part in parts.dropLast(1)) minutes = minutes * 60 + (part.toLongOrNull() ?: return null)
            return minutes * 60_000L + (seconds * 1000).toLong()
        }
    }

    /** Shows the playing time under the player while it plays. */
    inner class ProgressTracker : Runnable {
        fun start() {
            positionText.removeCallbacks(this)
            positionText.post(this)
        }

        fun stop() {
            positionText.removeCallbacks(this)
        }

        override fun run() {
            val position = player?.currentPosition ?: return
            positionText.text = position.formatAsPlaybackTime(player?.duration ?: position)
            positionText.postDelayed(this, 200L)
        }
    }
}
