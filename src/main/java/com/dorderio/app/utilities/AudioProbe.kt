package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.model.Size
import com.dorderio.core.util.AudioProvider
import com.dorderio.core.util.VideoProvider
import java.io.File

/**
 * The video and audio tools of the app's dynamic part (com.dorderio.dynamic): probing media,
 * extracting frames, converting, playing and assembling videos. The base app reaches them through
 * [tools], and has none when that part is not installed.
 */
interface AudioProbe {
    fun startVideoAssemblyService(context: Context, vararg params: Pair<String, Any?>)

    fun createVideoEditorIntent(fragment: Fragment?, context: Context?, vararg params: Pair<String, Any>): Intent?

    fun prepareVideoPlayer(view: View, url: String?, useController: Boolean, onError: () -> Unit, onPrepared: (Size) -> Unit)

    fun releasePlayer(view: View)

    /** The frame of the video at [path] at [timeMs], as a JPEG file under [rootFolder] (the default frames folder when null). */
    fun extractFrame(path: String, timeMs: Long, rootFolder: File? = null): File?

    /** The path of an MP4 copy of the video at [path]; null when it could not be made. */
    fun convertToMp4(path: String): String?

    fun init()

    fun probeAudio(path: String, metadataRetriever: MediaMetadataRetriever?): AudioProvider.AudioInfo

    fun probeVideo(path: String, metadataRetriever: MediaMetadataRetriever?): VideoProvider.Companion.VideoInfo

    fun cancelAllSessions()

    companion object {
        private const val HOLDER = "com.dorderio.dynamic.FfmpegToolsHolder"

        /** The tools of the dynamic part, found through its holder; null when that part is not installed. */
        val tools: AudioProbe? by lazy {
            try {
                val holder = Class.forName(HOLDER)
                holder.getMethod("getTools").invoke(holder.getField("INSTANCE").get(null)) as AudioProbe
            } catch (e: ReflectiveOperationException) {
                null
            }
        }

        /** Sets up the tools, if installed, at the app's start. */
        fun init() {
            tools?.init()
        }

        /** The timing of the audio at [path]; throws when the tools are not installed. */
        fun probe(path: String): AudioProvider.AudioInfo =
            (tools ?: throw IllegalStateException("The video tools are not installed")).probeAudio(path, null)

        /** The frame of the video at [path] at [timeMs]; null when the tools are not installed or no frame came. */
        fun extractFrame(path: String, timeMs: Long): File? = tools?.extractFrame(path, timeMs)
    }
}
