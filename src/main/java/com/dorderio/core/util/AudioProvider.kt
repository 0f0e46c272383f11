package com.dorderio.core.util

import android.media.MediaMetadataRetriever
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** Reads what the editor needs to know of audio files, and keeps it per file while the program runs. */
object AudioProvider {
    /** What an audio file holds: its time scale (0 when unknown) and length. */
    data class AudioInfo(val timeScale: Int, val durationMs: Long)

    private val infos = ConcurrentHashMap<String, AudioInfo>()

    /** Forgets what was read of every file. */
    fun clear() = infos.clear()

    /** Reads [file] with [retriever], or with one of its own when none is given. Throws when it holds no audio. */
    fun probeFile(file: File, retriever: MediaMetadataRetriever?): AudioInfo {
        val reader = retriever ?: MediaMetadataRetriever()
        try {
            reader.setDataSource(file.absolutePath)
            if (reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != "yes")
                throw IllegalStateException("No audio in ${file.path}")
            val duration = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            return AudioInfo(0, duration).also { infos[file.absolutePath] = it }
        } finally {
            if (retriever == null) reader.release()
        }
    }
}
