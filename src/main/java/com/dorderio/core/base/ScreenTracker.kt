package com.dorderio.core.base

import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.VideoRequestHandler
import java.io.File

/** Where screens and lists report what the user sees; the program sets [listener]. */
object ScreenTracker {
    interface Listener {
        fun onScreenShown(screen: ScreenFragment)
        fun onRefreshCleared(recycler: Recycler<*>)
    }

    var listener: Listener? = null

    /** Makes the image loader's handler of video frames ("video:" requests). */
    interface RequestHandlerSource {
        fun create(): VideoRequestHandler
    }

    /** Reads video files where the platform's retriever can't: their metadata and frames. */
    interface VideoSource {
        fun getVideoInfo(path: String): VideoProvider.Companion.VideoInfo
        fun extractFrame(path: String, time: Long, folder: File?): File?
    }

    /** Set by the video tools when they are installed. */
    var videoFrameSource: VideoSource? = null

    /** Set by the video tools when they are installed; the image loader takes its handler at the start. */
    var requestHandlerSource: RequestHandlerSource? = null
}
