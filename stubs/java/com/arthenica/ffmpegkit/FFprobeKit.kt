// Part of the ffmpeg-kit replacement (see FFmpegKit.kt): media probing through the ffprobe
// program of org.bytedeco:ffmpeg, read from its JSON report.
package com.arthenica.ffmpegkit

import org.json.JSONObject

object FFprobeKit {
    /** Probes the file at [path]; the session's [MediaInformationSession.mediaInformation] is null when ffprobe failed. */
    @JvmStatic
    fun getMediaInformation(path: String): MediaInformationSession {
        val session = MediaInformationSession(arrayOf("-print_format", "json", "-show_format", "-show_streams", path))
        session.run(Programs.ffprobe)
        if (ReturnCode.isSuccess(session.returnCode))
            session.mediaInformation = runCatching { MediaInformation(JSONObject(session.output)) }.getOrNull()
        return session
    }
}

class MediaInformationSession(arguments: Array<String>) : FFmpegSession(arguments) {
    var mediaInformation: MediaInformation? = null
        internal set
}

/** ffprobe's report of a file: its format and its streams. */
class MediaInformation(val allProperties: JSONObject) {
    private val formatProperties = allProperties.optJSONObject("format") ?: JSONObject()

    val format: String? get() = formatProperties.optString("format_name").ifEmpty { null }

    /** The length in seconds, as ffprobe writes it ("2.000000"). */
    val duration: String? get() = formatProperties.optString("duration").ifEmpty { null }

    val streams: List<StreamInformation> =
        allProperties.optJSONArray("streams")?.let { array -> (0 until array.length()).map { StreamInformation(array.getJSONObject(it)) } }
            ?: emptyList()
}

/** One stream of ffprobe's report. */
class StreamInformation(val allProperties: JSONObject) {
    /** "video", "audio", ... */
    val type: String? get() = allProperties.optString("codec_type").ifEmpty { null }
    val codec: String? get() = allProperties.optString("codec_name").ifEmpty { null }
    val width: Long get() = allProperties.optLong("width")
    val height: Long get() = allProperties.optLong("height")
    val realFrameRate: String? get() = allProperties.optString("r_frame_rate").ifEmpty { null }
    val averageFrameRate: String? get() = allProperties.optString("avg_frame_rate").ifEmpty { null }
    val tags: JSONObject? get() = allProperties.optJSONObject("tags")
}
