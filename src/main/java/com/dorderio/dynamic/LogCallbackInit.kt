/*
 * Routes FFmpegKit log output into the app's logging. start registers a callback that hands each
 * message to logFfmpegMessage. That method drops empty, null-level, quiet and trace messages and
 * logs the rest at a matching priority, prefixed with "FFmpeg".
 */
package com.dorderio.dynamic

import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.Level
import com.arthenica.ffmpegkit.Log
import com.dorderio.core.util.logAtPriority
import com.dorderio.core.util.logExceptionAtPriority
import java.util.concurrent.CancellationException

internal class LogCallbackInit(
) {
    suspend fun start() {
        try {
            FFmpegKitConfig.enableLogCallback { logFfmpegMessage(it) }
        } catch (c: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops. Any other failure
            // while registering is only logged, and start returns normally.
            throw c
        } catch (t: Throwable) {
            logExceptionAtPriority(6, t)
        }
    }

    companion object {
        fun logFfmpegMessage(m: Log) {
            if (m.message.isNotEmpty()) {
                // FFmpeg log levels mapped to android.util.Log priorities
                val priority = when (m.level) {
                    // Returning here skips logging entirely for these levels instead of picking a
                    // priority.
                    null, Level.AV_LOG_QUIET, Level.AV_LOG_TRACE -> return
                    Level.AV_LOG_VERBOSE -> 2
                    Level.AV_LOG_DEBUG -> 3
                    Level.AV_LOG_INFO -> 4
                    Level.AV_LOG_WARNING, Level.AV_LOG_STDERR -> 5
                    Level.AV_LOG_ERROR, Level.AV_LOG_FATAL -> 6
                    Level.AV_LOG_PANIC -> 7
                }

                logAtPriority(priority, "FFmpeg ${m.message}")
            }
        }
    }
}
