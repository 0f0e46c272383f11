/*
 * Builds a suspend block that creates a progressive media source for one part from the activity's
 * playback URI, tagged with the block's own scope. Video or audio parts trimmed at either end are
 * wrapped in a clipping source, unless showFull asks for the whole part.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.VideoPart
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope

internal fun toMediaSourceSuspendLambda(
    dataSourceFactory: DataSource.Factory,
    activity: VideoEditorActivity,
    thisToMediaSource: VideoPart,
    showFull: Boolean
): suspend CoroutineScope.() -> BaseMediaSource = {
    val source = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.Builder()
                    .setTag(this)
                    .setUri(activity.playbackUri(thisToMediaSource))
                    .build()
    )

    // Clip trimmed video and audio parts unless the full part is requested
    if (!showFull && (thisToMediaSource.isVideo || thisToMediaSource.isAudio) && (0 < thisToMediaSource.trimStart || thisToMediaSource.trimEnd < thisToMediaSource.baseDuration)) {
        // Trim points are in milliseconds and are converted to microseconds, so trimStart 1500
        // becomes 1,500,000.
        ClippingMediaSource(
            source,
            TimeUnit.MILLISECONDS.toMicros(thisToMediaSource.trimStart),
            TimeUnit.MILLISECONDS.toMicros(thisToMediaSource.trimEnd)
        )
    } else {
        // The plain source is used for showFull, for other part kinds, or when the trim spans 0 to
        // baseDuration.
        source
    }
}
