/*
 * Extends the ExoPlayer video renderer so that each processed output buffer reports its
 * presentation time to a weakly held RendererEventListener as playback progress.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Handler
import com.dorderio.app.utilities.RendererEventListener
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer
import com.google.android.exoplayer2.video.VideoRendererEventListener
import java.lang.ref.WeakReference
import kotlin.math.max

internal class ProgressVideoRenderer(
    context: Context,
    mediaCodecSelector: MediaCodecSelector,
    allowedJoiningTimeMs: Long,
    enableDecoderFallback: Boolean,
    eventHandler: Handler?,
    eventListener: VideoRendererEventListener?,
    maxDroppedFramesToNotify: Int,
    private val listener: WeakReference<RendererEventListener>
) : MediaCodecVideoRenderer(
    context,
    mediaCodecSelector,
    allowedJoiningTimeMs,
    enableDecoderFallback,
    eventHandler,
    eventListener,
    maxDroppedFramesToNotify
) {
    override fun onProcessedOutputBuffer(presentationTimeUs: Long) {
        super.onProcessedOutputBuffer(presentationTimeUs)
        // Negative times are clamped, e.g. -33000 µs becomes 0. Nothing is reported once the
        // listener has been collected.
        listener.get()?.onSyncTime(max(0L, presentationTimeUs), isSeeking = false)
    }
}
