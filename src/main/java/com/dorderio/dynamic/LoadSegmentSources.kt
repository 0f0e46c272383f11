/*
 * Builds one concatenated player source from the project's segments in their list order, stores it
 * in mediaSource and returns that same segment list.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.VideoPart
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util

suspend fun VideoEditorActivity.loadSegmentSources(): List<VideoPart> {
    // Local sources are read directly, while HTTP sources use a user agent built from "sampleapp".
    val df = DefaultDataSource.Factory(
        this,
        DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, "sampleapp"))
    )
    val segs = project.segments

    mediaSource = ConcatenatingMediaSource(*segs
        .map { videoPart ->
            createSegmentSource(videoPart, df)
        }
        .toTypedArray()
    )

    return segs
}
