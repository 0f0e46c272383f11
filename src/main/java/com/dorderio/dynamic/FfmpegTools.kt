/*
 * Connects ffmpeg and ffprobe to the app's media hooks. It provides frame extraction that backs up
 * the image-loading handler, conversion of GIFs and videos to MP4, and audio and video probing in
 * which ffprobe either fills in for or overrides the metadata probe. It also handles ExoPlayer
 * setup and teardown on a PlayerView and builds the intents for the assembly service and the
 * editor. init must run before ScreenTracker asks for frames or request handlers, because it
 * installs this object's providers into ScreenTracker's shared fields.
 */
package com.dorderio.dynamic

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import androidx.fragment.app.Fragment
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.FFmpegKit
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.AudioProbe
import com.dorderio.app.utilities.loggableUrl
import com.dorderio.app.utilities.mapObjectsTo
import com.dorderio.core.base.ScreenTracker
import com.dorderio.core.base.filesDir
import com.dorderio.core.base.rootPath
import com.dorderio.core.util.AudioProvider
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.VideoRequestHandler
import com.dorderio.core.util.fileHash
import com.dorderio.core.util.launchIntent
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.newIntent
import com.dorderio.core.util.streamType
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

object FfmpegTools : AudioProbe {

    class RequestHandlerFactory : ScreenTracker.RequestHandlerSource {

        override fun create(): VideoRequestHandler = FlexibleVideoRequestHandler()
    }

    class FlexibleVideoRequestHandler : VideoRequestHandler() {

        /**
         * The base loader runs first. Any failure other than cancellation falls back to an ffmpeg
         * frame at the request's path and time. If that fallback also fails, an IOException is
         * chosen in this order: the fallback's own error, then the original failure, then the
         * fallback's cause, and otherwise the fallback's error wrapped in a new one. For example,
         * if extractFrame returns null, the resulting NullPointerException is not an IOException,
         * so the original IOException is rethrown.
         */
        override fun load(request: Request, networkPolicy: Int): RequestHandler.Result {
            return runCatching {
                super.load(request, networkPolicy)
            }.getOrElse { failure ->
                if (failure is CancellationException) throw failure
                // Fall back to extracting the frame with ffmpeg
                runCatching {
                    val file = FfmpegTools.extractFrame(pathOf(request), timeOf(request))!!
                    RequestHandler.Result(file.inputStream(), Picasso.LoadedFrom.DISK)
                }.getOrElse {
                    if (it is CancellationException) throw it
                    throw it as? IOException ?: failure as? IOException ?: it.cause as? IOException ?: IOException(it)
                }
            }
        }
    }

    class VideoFrameProvider : ScreenTracker.VideoSource {

        /**
         * No MediaMetadataRetriever is passed, so probeVideo uses its own metadata path before
         * ffprobe.
         */
        override fun getVideoInfo(path: String): VideoProvider.Companion.VideoInfo =
            FfmpegTools.probeVideo(path, null)

        override fun extractFrame(path: String, time: Long, folder: File?): File? =
            FfmpegTools.extractFrame(path, time, folder)
    }

    override fun startVideoAssemblyService(context: Context, vararg params: Pair<String, Any?>) {
        context.launchIntent(
                context.newIntent(VideoAssemblyService::class.java, *params)
                        .setData(null)
        )
    }

    /**
     * The fragment's activity is used before the context. The result is null only when both are
     * unavailable.
     */
    override fun createVideoEditorIntent(fragment: Fragment?, context: Context?, vararg params: Pair<String, Any>): Intent? {
        val activity = fragment?.activity
        return if (activity != null)
            activity.newIntent(VideoEditorActivity::class.java, *params)
        else if (context != null)
            context.newIntent(VideoEditorActivity::class.java, *params)
        else
            null
    }

    /**
     * Does nothing unless the view is a PlayerView, and in that case neither callback is ever
     * invoked. Without a controller, the player uses CustomRenderersFactory, disables audio
     * tracks, mutes, and loops forever.
     */
    override fun prepareVideoPlayer(view: View, url: String?, useController: Boolean, onError: () -> Unit, onPrepared: (Size) -> Unit) {

        (view as? PlayerView)?.let {

            it.useController = useController

            val mediaSourceFactory = ProgressiveMediaSource.Factory(
                DefaultDataSource.Factory(
                    it.context,
                    DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(it.context, "dorderio"))
                )
            )

            val mediaSource = mediaSourceFactory.createMediaSource(MediaItem.Builder().setUri(url).build())

            val exoPlayer =
                if (useController)
                    ExoPlayer.Builder(it.context).build()
                else
                    ExoPlayer.Builder(it.context, CustomRenderersFactory(it.context)).build()

            // The view's previous player is released before it is replaced, so no player is left
            // decoding without a reference.
            it.player?.let { stalePlayer ->
                logDebug("Stale player $stalePlayer released for ${url?.loggableUrl}")
                stalePlayer.release()
            }

            if (!useController) {
                exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true)
                    .build()
                exoPlayer.volume = 0F
            }

            it.player = exoPlayer
            logInfo("Player $exoPlayer prepared for ${url?.loggableUrl}")

            if (!useController)
                exoPlayer.repeatMode = Player.REPEAT_MODE_ALL

            // A null size from the listener is dropped, so onPrepared only ever receives a real
            // Size.
            exoPlayer.addListener(PlayerStateListener({ size -> size?.let(onPrepared) }, exoPlayer, url, onError))

            // The listener is attached before prepare so that no early state or error event is
            // missed.
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer.playWhenReady = true
            exoPlayer.prepare()
        }
    }

    /**
     * The player is released first and then detached. The log line still sees the released
     * instance because the field is cleared afterwards.
     */
    override fun releasePlayer(view: View) {
        (view as? PlayerView)?.let {
            it.player?.apply {
                release()
                logInfo("Player ${it.player} released")
            }
            it.player = null
        }
    }

    /**
     * Placing -ss before -i makes ffmpeg seek in the input before decoding. Milliseconds become
     * fractional seconds, so 2500 becomes "2.5", and the frame is written to 2500.jpg in the
     * frames folder for that path. Returns null when executeFfmpeg reports failure.
     */
    override fun extractFrame(path: String, timeMs: Long, rootFolder: File?): File? {
        val startTime = System.currentTimeMillis()
        val outputFile = File(VideoProvider.framesFolder(path, rootFolder), "$timeMs.jpg")

        val args = defaultArgs()
        args += "-ss"
        args += (timeMs / 1000.0).toString()
        args += "-i"
        args += path
        args += "-vframes"
        args += "1"
        args += "-q:v"
        args += "30"
        args += outputFile.absolutePath

        return if (executeFfmpeg(args, outputFile, "Video frame extraction", startTime)) outputFile else null
    }

    /**
     * Returns the MP4 path, or null when ffmpeg fails. The output lives in
     * filesDir/converted_videos/<hash of the last path segment>/<hash of the full path>.mp4, so
     * the same input always maps to the same file.
     */
    override fun convertToMp4(path: String): String? {
        val startTime = System.currentTimeMillis()
        val fileName = path.replace(rootPath, "")
        val outputDir = File(filesDir,
            "converted_videos" + File.separatorChar + fileName.substringAfterLast(File.separatorChar).fileHash)
        outputDir.mkdirs()

        val outputFile = File(outputDir, "${path.fileHash}.mp4")

        val args = defaultArgs()
        args += "-i"
        args += path
        // faststart moves the MP4 index to the front of the file, which lets playback begin before
        // the whole file is read.
        args += "-movflags"
        args += "faststart"
        args += "-pix_fmt"
        args += "yuv420p"
        // yuv420p needs even dimensions. This filter rounds each side down to an even number, so
        // 641x481 becomes 640x480.
        args += "-vf"
        args += "scale=trunc(iw/2)*2:trunc(ih/2)*2"
        args += outputFile.absolutePath

        return if (executeFfmpeg(args, outputFile, "GIF/Video to MP4 conversion", startTime))
            outputFile.path
        else
            null
    }

    /**
     * Both ScreenTracker fields are set synchronously. Log callback setup runs asynchronously on
     * the IO dispatcher.
     */
    override fun init() {
        ScreenTracker.videoFrameSource = VideoFrameProvider()
        ScreenTracker.requestHandlerSource = RequestHandlerFactory()
        Dorderio.invokeAsync(Dispatchers.IO) { LogCallbackInit().start() }
    }

    /**
     * ffprobe is consulted only when the metadata probe throws. An audio stream then yields a
     * duration with a zero first field. If ffprobe finds no audio stream, the metadata probe's
     * original error is rethrown.
     */
    override fun probeAudio(path: String, metadataRetriever: MediaMetadataRetriever?): AudioProvider.AudioInfo {
        var error: Throwable? = null
        var audioInfo: AudioProvider.AudioInfo? = try {
            AudioProvider.probeFile(File(path), metadataRetriever)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            logThrowable(3, t)
            error = t
            null
        }

        if (audioInfo == null) {
            val mediaInformation = FFprobeKit.getMediaInformation(path).mediaInformation
            val audioStream = mediaInformation?.streams?.find {
                it.type == streamType(VideoPart.Type.AUDIO)
            }
            if (audioStream != null)
                audioInfo = AudioProvider.AudioInfo(0, mediaInformation.durationMs())
        }

        return audioInfo ?: throw error!!
    }

    /**
     * ffprobe runs every time. Its stream data replaces the metadata result unless the container
     * or codec is gif. If neither source produces info, the metadata probe's error is rethrown.
     */
    override fun probeVideo(path: String, metadataRetriever: MediaMetadataRetriever?): VideoProvider.Companion.VideoInfo {

        var error: Throwable? = null
        var videoInfo: VideoProvider.Companion.VideoInfo? = try {
            VideoProvider.probeFile(File(path), metadataRetriever)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            logThrowable(3, t)
            error = t
            null
        }

        val mediaInformation = FFprobeKit.getMediaInformation(path).mediaInformation

        val videoStream = mediaInformation?.streams?.find {
            it.type == streamType(VideoPart.Type.VIDEO)
        }

        // Stream data from ffprobe takes precedence over the metadata probe
        if (videoStream != null && mediaInformation.format != "gif" && videoStream.codec != "gif") {
            val streamWidth = videoStream.width.toInt()
            val streamHeight = videoStream.height.toInt()

            // Stream tags are checked first. An empty object means that lookup falls through to
            // the side-data value.
            val sideDataRotation = videoStream.tags ?: JSONObject()

            // Takes the first non-zero rotation among the side_data_list entries, or 0.0 when the
            // list is missing or every entry is zero.
            val matchedRotation = videoStream.allProperties.optJSONArray("side_data_list")?.let { array ->
                val rotations = ArrayList<Double>()
                array.mapObjectsTo(rotations) {
                    it.parseRotation
                }
                rotations.find { it != 0.0 }
            } ?: 0.0
            // The "rotate" tag is read as an int and falls back to the same tag as a rounded
            // double, then to the side-data value. Negatives are lifted into range by adding 360,
            // so -90 becomes 270. Values of 360 or more stay as they are.
            val rotation = sideDataRotation.optInt("rotate", sideDataRotation.optDouble("rotate", matchedRotation).roundToInt()).let {
                var rotation = it
                while (rotation < 0)
                    rotation += 360
                rotation
            }

            // Width and height are swapped for quarter-turn rotations. A 1920x1080 stream rotated
            // 270 is reported as 1080x1920, while a 180 rotation keeps 1920x1080.
            videoInfo = VideoProvider.Companion.VideoInfo(
                0, mediaInformation.durationMs(),
                rotation,
                if (rotation % 180 != 90) streamWidth else streamHeight,
                if (rotation % 180 != 90) streamHeight else streamWidth,
                videoStream.codec
            )
        }

        return videoInfo ?: throw error!!
    }

    /**
     * Reads "rotation" as a double. If it is absent or not numeric, the fallback comes from
     * optInt, which gives 0 when the key is missing.
     */
    private val JSONObject.parseRotation: Double
        get() = optDouble("rotation", optInt("rotation").toDouble())

    /**
     * Cancels every FFmpegKit session. Any error other than cancellation is logged and swallowed,
     * so callers can invoke this without guarding it.
     */
    override fun cancelAllSessions() {
        try {
            FFmpegKit.cancel()
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            logThrowable(5, t)
        }
    }
}
