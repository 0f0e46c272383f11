package com.dorderio.core.util

import android.media.MediaMetadataRetriever
import android.util.Log
import com.dorderio.core.base.appContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException

/** Reads what the editor needs to know of video files, and keeps it per file while the program runs. */
class VideoProvider {
    companion object {
        /** What a video file holds: its time scale (0 when unknown), length, turn, upright size and codec. */
        data class VideoInfo(
            val timeScale: Int,
            val durationMs: Long,
            val rotation: Int,
            val width: Int,
            val height: Int,
            val codec: String?
        )

        /** A video file that the editor plays from. */
        class VideoSource(val path: String)

        /** The file made of the range [rangeFrom]..[rangeTo] of the video at [path]. */
        data class ProcessedVideo(val path: String, val rangeFrom: Long, val rangeTo: Long)

        private val infos = ConcurrentHashMap<String, VideoInfo>()

        /** Forgets what was read of every file. */
        fun clear() = infos.clear()

        /** The folder of the frames taken from the video at [path], under [rootFolder] or the cache. */
        fun framesFolder(path: String, rootFolder: File?): File =
            File(rootFolder ?: appContext.cacheDir, "frames" + File.separatorChar + Integer.toHexString(path.hashCode()))
                .apply { mkdirs() }

        /**
         * Reads [file] with [retriever], or with one of its own when none is given. The size is given
         * upright: a quarter turn swaps width and height. Throws when the file can't be read.
         */
        fun probeFile(file: File, retriever: MediaMetadataRetriever?): VideoInfo {
            val reader = retriever ?: MediaMetadataRetriever()
            try {
                reader.setDataSource(file.absolutePath)
                fun read(key: Int) = reader.extractMetadata(key)
                val rotation = (read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0).mod(360)
                val width = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
                    ?: throw IllegalStateException("No video in ${file.path}")
                val height = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
                val quarterTurn = rotation % 180 == 90
                return VideoInfo(
                    0,
                    read(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L,
                    rotation,
                    if (quarterTurn) height else width,
                    if (quarterTurn) width else height,
                    read(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                ).also { infos[file.absolutePath] = it }
            } finally {
                if (retriever == null) reader.release()
            }
        }

        /** What is known of the video at [path], read when it isn't yet; null when it can't be read. */
        fun readMetadata(path: String, retriever: MediaMetadataRetriever?): VideoInfo? =
            infos[File(path).absolutePath] ?: try {
                probeFile(File(path), retriever)
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                L.log(Log.WARN, t)
                null
            }
    }
}
