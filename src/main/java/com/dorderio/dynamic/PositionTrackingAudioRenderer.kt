/*
 * Extends ExoPlayer's MediaCodecAudioRenderer to report playback progress. After the base class
 * handles each processed output buffer, that buffer's presentation time in microseconds goes to a
 * RendererEventListener. The listener is held weakly, so the renderer does not keep it alive, and
 * updates are skipped once it is collected.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Handler
import com.dorderio.app.utilities.RendererEventListener
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import java.lang.ref.WeakReference

class PositionTrackingAudioRenderer(
    context: Context,
    mediaCodecSelector: MediaCodecSelector,
    enableDecoderFallback: Boolean,
    eventHandler: Handler?,
    eventListener: AudioRendererEventListener?,
    audioSink: AudioSink,
    val listener: WeakReference<RendererEventListener>
) : MediaCodecAudioRenderer(context, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink) {
    public override fun onProcessedOutputBuffer(presentationTimeUs: Long) {
        super.onProcessedOutputBuffer(presentationTimeUs)

        // Negative timestamps are clamped, so -5000 is reported as 0.
        listener.get()?.updatePosition(maxOf(0, presentationTimeUs), true)
    }
}
