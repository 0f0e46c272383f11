package com.dorderio.core.util

import android.media.MediaMetadataRetriever
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.IOException

/**
 * Loads a frame of a video file for the image loader. Its requests read "video:" followed by the
 * file's path, with the time of the frame in milliseconds as the query parameter "time".
 */
open class VideoRequestHandler : RequestHandler() {
    companion object {
        const val SCHEME = "video"
    }

    override fun canHandleRequest(data: Request): Boolean = data.uri?.scheme == SCHEME

    /** The path of the video file of [request]. */
    fun pathOf(request: Request): String = request.uri.path ?: throw IOException("No video path in ${request.uri}")

    /** The time in milliseconds of the frame that [request] asks for; 0 when it names none. */
    fun timeOf(request: Request): Long = request.uri.getQueryParameter("time")?.toLongOrNull() ?: 0L

    override fun load(request: Request, networkPolicy: Int): Result {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(pathOf(request))
            val frame = retriever.getFrameAtTime(timeOf(request) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: throw IOException("No frame at ${timeOf(request)} ms in ${pathOf(request)}")
            return Result(frame, Picasso.LoadedFrom.DISK)
        } catch (e: RuntimeException) {
            throw IOException(e)
        } finally {
            retriever.release()
        }
    }
}
