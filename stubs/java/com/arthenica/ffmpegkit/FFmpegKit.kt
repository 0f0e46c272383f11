// Replacement for ffmpeg-kit (com.arthenica.ffmpegkit, not served): each command runs for real in
// the ffmpeg program of org.bytedeco:ffmpeg (found by javacpp's Loader), and its session reports
// the logs, statistics and return code as ffmpeg-kit does. Only the members the app calls.
package com.arthenica.ffmpegkit

import java.util.Collections

/** Runs ffmpeg commands, one process per session. */
object FFmpegKit {
    private val running: MutableSet<FFmpegSession> = Collections.synchronizedSet(HashSet())

    /** Runs ffmpeg with [arguments] on the calling thread and gives its finished session. */
    @JvmStatic
    fun executeWithArguments(arguments: Array<String>): FFmpegSession {
        val session = FFmpegSession(arguments)
        running += session
        try {
            session.run(Programs.ffmpeg)
        } finally {
            running -= session
        }
        return session
    }

    /** Cancels every running session: their processes stop and they end with [ReturnCode.CANCEL]. */
    @JvmStatic
    fun cancel() {
        synchronized(running) { running.toList() }.forEach { it.cancel() }
    }
}

/** Where javacpp's Loader unpacked the programs of org.bytedeco:ffmpeg for this platform. */
internal object Programs {
    val ffmpeg: String by lazy { load(org.bytedeco.ffmpeg.ffmpeg::class.java) }
    val ffprobe: String by lazy { load(org.bytedeco.ffmpeg.ffprobe::class.java) }

    // The path is kept for the whole JVM: Loader also loads ffmpeg's JNI libraries, which another
    // class loader (a second Robolectric sandbox) may not load again.
    private fun load(program: Class<*>): String {
        val key = "ffmpegkit.path." + program.simpleName
        return System.getProperty(key) ?: org.bytedeco.javacpp.Loader.load(program).also { System.setProperty(key, it) }
    }
}
