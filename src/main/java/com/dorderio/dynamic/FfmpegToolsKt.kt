/*
 * Helpers around FFmpegKit that build a base argument list, read duration and frame rate from
 * probed media information, and run a command. executeFfmpeg returns true on success and false on
 * cancellation. It throws on any other failure, with the collected log and an optional project
 * description chained as causes.
 */
package com.dorderio.dynamic

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.MediaInformation
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.StreamInformation
import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.describeProject
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.parseNumber
import java.io.File
import kotlin.math.roundToLong

/**
 * Each call returns a new mutable list, so callers can append arguments without affecting one
 * another; -y lets ffmpeg overwrite an existing output file.
 */
fun defaultArgs(): MutableList<String> = mutableListOf("-y", "-strict", "experimental")

/**
 * duration is seconds as text, so "12.3456" becomes 12346 ms after rounding; a missing duration
 * gives 0, and the !! throws if parseNumber returns null.
 */
fun MediaInformation.durationMs() = duration?.let { (it.parseNumber()!! * 1_000.0).roundToLong() } ?: 0L

/**
 * In order of preference:
 *
 * The stream's `realFrameRate`
 * The stream's `averageFrameRate`
 *
 * @return The value of the first match found, with 60 for anything of 300 or more
 */
fun StreamInformation.frameRate(): Double? {
    val realFrameRate = this.realFrameRate
    var frameRate: Number? = null

    if (realFrameRate != null) {
        logInfo("realFrameRate: $realFrameRate")

        // A fraction is divided out, so "30000/1001" gives about 29.97. A value ending with "/0"
        // counts as missing.
        frameRate =
            if ('/' in realFrameRate)
                if (realFrameRate.endsWith("/0"))
                    null
                else
                    realFrameRate.substringBefore('/').parseNumber()!! / realFrameRate.substringAfter('/').parseNumber()!!
            else
                realFrameRate.parseNumber()
    }

    // The average rate is read only when the real rate is absent, ends with "/0", or parses to
    // null.
    if (frameRate == null) {
        val averageFrameRate = this.averageFrameRate

        if (averageFrameRate != null) {
            logInfo("averageFrameRate: $averageFrameRate")

            frameRate =
                if ('/' in averageFrameRate)
                    if (averageFrameRate.endsWith("/0"))
                        null
                    else
                        averageFrameRate.substringBefore('/').parseNumber()!! / averageFrameRate.substringAfter('/').parseNumber()!!
                else
                    averageFrameRate.parseNumber()
        }
    }

    // A rate of "90000/1" computes 90000.0 and is replaced by 60.0, 240.0 passes through, and null
    // stays null.
    return frameRate?.toDouble().let {
        if (it != null && it >= 300) {
            logInfo("FrameRate too high, reverting to 60")
            60.0
        } else
            it
    }
}

fun executeFfmpeg(cmd: List<String>, file: File, name: String = "FFmpeg", startTime: Long = System.currentTimeMillis(), project: VideoProject? = null): Boolean {
    logInfo("Executing FFmpeg ${cmd.joinToString(" ")}")

    // Runs synchronously on the calling thread; the session carries the return code and logs used
    // below.
    val session = FFmpegKit.executeWithArguments(cmd.toTypedArray())

    return if (ReturnCode.isSuccess(session.returnCode)) {
        // A caller-supplied startTime lets earlier steps count toward the reported time; the
        // default measures only this run.
        logInfo("$name finished in ${(System.currentTimeMillis() - startTime) / 1_000.0}s!")
        true
    } else if (!ReturnCode.isCancel(session.returnCode)) {
        // Waits up to 5,000 ms for the logs to be collected.
        val output = session.getAllLogsAsString(5_000)
        val message = "FFmpeg failed with code ${session.returnCode}"
        val cause = Exception(output)
        // Chains the cause as the log exception followed by the project description.
        project?.let { cause.initCause(Exception(describeProject(it))) }

        // The log text selects the thrown type, so memory exhaustion becomes OutOfMemoryError and
        // a full disk becomes a FileSystemException on file.
        throw when {
            "Out of memory" in output -> OutOfMemoryError(message)
            "No space left on device" in output -> FileSystemException(file, reason = message)
            else -> Exception(message)
        }.initCause(cause)
    } else false
}
