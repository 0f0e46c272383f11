/*
 * Success callback for a video add: strips surrounding quotes from the returned element id, logs
 * whether the video came from YouTube or an upload together with both id forms and the media id,
 * then passes the trimmed id to onElementAdded.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.core.util.CoreUtils

class AddVideoToCanvasResult(
    private val isYouTubeVideo: Boolean,
    private val video: Media,
    private val activity: DesignEditorActivity
) : (String) -> Unit {
    override fun invoke(it: String) {
        val untrimmedId = it
        val id = untrimmedId.trim('"')
        CoreUtils.log("Added ${if (isYouTubeVideo) "YouTube" else "uploaded"} video: $id (not trimmed: $untrimmedId) ${video.mediaId}")
        DesignEditorActivity.onElementAdded(activity, id)
    }
}
