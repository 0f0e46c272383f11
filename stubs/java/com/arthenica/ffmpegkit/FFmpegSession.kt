// Part of the ffmpeg-kit replacement (see FFmpegKit.kt): one run of ffmpeg or ffprobe.
package com.arthenica.ffmpegkit

import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/** A run of the program with [arguments]: its logs, its statistics and its return code. */
open class FFmpegSession(val arguments: Array<String>) {
    private val logs = StringBuilder()
    private val done = java.util.concurrent.CountDownLatch(1)

    @Volatile
    private var process: Process? = null

    @Volatile
    private var cancelled = false

    /** What the program wrote to its standard output (ffprobe's report). */
    var output: String = ""
        private set

    var returnCode: ReturnCode? = null
        private set

    /** The logs of the run, waiting up to [waitTimeout] ms for it to end. */
    fun getAllLogsAsString(waitTimeout: Int): String {
        done.await(waitTimeout.toLong(), TimeUnit.MILLISECONDS)
        return synchronized(logs) { logs.toString() }
    }

    internal fun run(program: String) {
        try {
            // "level+" prefixes each log line with its level, so the callback gets it.
            val command = listOf(program, "-hide_banner", "-loglevel", "level+info") + arguments
            val started = ProcessBuilder(command).start()
            process = started
            if (cancelled) started.destroy()
            val out = ByteArrayOutputStream()
            val reader = Thread { started.inputStream.copyTo(out) }.apply { start() }
            readLogs(started.errorStream.bufferedReader())
            reader.join()
            output = out.toString(Charsets.UTF_8.name())
            val exit = started.waitFor()
            returnCode = ReturnCode(if (cancelled) ReturnCode.CANCEL else exit)
        } catch (e: java.io.IOException) {
            addLog(Level.AV_LOG_ERROR, e.toString())
            returnCode = ReturnCode(1)
        } finally {
            done.countDown()
        }
    }

    fun cancel() {
        cancelled = true
        process?.destroy()
    }

    // ffmpeg ends its progress lines with '\r' and the others with '\n'.
    private fun readLogs(reader: java.io.Reader) {
        val line = StringBuilder()
        while (true) {
            val c = reader.read()
            if (c == -1 || c == '\n'.code || c == '\r'.code) {
                if (line.isNotEmpty()) onLine(line.toString())
                line.setLength(0)
                if (c == -1) return
            } else line.append(c.toChar())
        }
    }

    private fun onLine(text: String) {
        val match = LEVEL.find(text)
        val level = match?.let { Level.named(it.groupValues[1]) } ?: Level.AV_LOG_STDERR
        val message = match?.let { text.substring(it.range.last + 1) } ?: text
        addLog(level, message)
        Statistics.parse(message)?.let { statistics -> FFmpegKitConfig.statisticsCallback?.apply(statistics) }
    }

    private fun addLog(level: Level, message: String) {
        synchronized(logs) { logs.append(message).append('\n') }
        FFmpegKitConfig.logCallback?.apply(Log(level, message + "\n"))
    }

    private companion object {
        val LEVEL = Regex("^(?:\\[[^]]*] )*\\[(quiet|panic|fatal|error|warning|info|verbose|debug|trace)] ")
    }
}

/** How a session ended: 0 is success, [CANCEL] a cancelled run, anything else a failure. */
class ReturnCode(val value: Int) {
    override fun toString() = value.toString()

    companion object {
        const val SUCCESS = 0
        const val CANCEL = 255

        @JvmStatic
        fun isSuccess(returnCode: ReturnCode?) = returnCode?.value == SUCCESS

        @JvmStatic
        fun isCancel(returnCode: ReturnCode?) = returnCode?.value == CANCEL
    }
}
