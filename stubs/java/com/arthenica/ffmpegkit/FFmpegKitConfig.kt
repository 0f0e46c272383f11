// Part of the ffmpeg-kit replacement (see FFmpegKit.kt): the log and statistics callbacks, and
// the log and statistics records that they get.
package com.arthenica.ffmpegkit

/** The callbacks that every session reports to. */
object FFmpegKitConfig {
    @Volatile
    internal var logCallback: LogCallback? = null

    @Volatile
    internal var statisticsCallback: StatisticsCallback? = null

    @JvmStatic
    fun enableLogCallback(callback: LogCallback?) {
        logCallback = callback
    }

    @JvmStatic
    fun enableStatisticsCallback(callback: StatisticsCallback?) {
        statisticsCallback = callback
    }
}

fun interface LogCallback {
    fun apply(log: Log)
}

fun interface StatisticsCallback {
    fun apply(statistics: Statistics)
}

/** The level of a log line, as ffmpeg names it; [AV_LOG_STDERR] for lines that carry none. */
enum class Level {
    AV_LOG_STDERR, AV_LOG_QUIET, AV_LOG_PANIC, AV_LOG_FATAL, AV_LOG_ERROR, AV_LOG_WARNING,
    AV_LOG_INFO, AV_LOG_VERBOSE, AV_LOG_DEBUG, AV_LOG_TRACE;

    internal companion object {
        fun named(name: String): Level = valueOf("AV_LOG_" + name.uppercase())
    }
}

class Log(val level: Level?, val message: String)

/** The progress that ffmpeg prints while it encodes: [time] is the encoded length in ms. */
class Statistics(val videoFrameNumber: Int, val time: Double, val speed: Double) {
    internal companion object {
        private val TIME = Regex("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")
        private val FRAME = Regex("frame=\\s*(\\d+)")
        private val SPEED = Regex("speed=\\s*([\\d.]+)x")

        fun parse(line: String): Statistics? {
            val time = TIME.find(line) ?: return null
            val (sign, h, m, s) = time.destructured
            val ms = ((h.toLong() * 60 + m.toLong()) * 60 + s.toDouble()) * 1000.0
            return Statistics(
                FRAME.find(line)?.groupValues?.get(1)?.toInt() ?: 0,
                if (sign == "-") 0.0 else ms,
                SPEED.find(line)?.groupValues?.get(1)?.toDoubleOrNull() ?: 0.0
            )
        }
    }
}
