/*
 * Builds the player's renderers, one per kind: the video and audio builders each add a single
 * renderer of their own and skip the base builders, so no default or extension renderer is added
 * for video or audio. Both renderers share one weak reference to the listener.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Handler
import com.dorderio.app.utilities.RendererEventListener
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.video.VideoRendererEventListener
import java.lang.ref.WeakReference

/** Renderers that tell [listener] how far playback has got: its video frames and its audio. */
class RendererFactory(context: Context, listener: RendererEventListener) : DefaultRenderersFactory(context) {
    /**
     * Held weakly so that a player keeping this factory does not keep the listener from being
     * collected.
     */
    private val listener = WeakReference(listener)

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        // extensionRendererMode is ignored here; the dropped-frame threshold is the base factory's
        // constant.
        out += ProgressVideoRenderer(
            context, mediaCodecSelector, allowedVideoJoiningTimeMs, enableDecoderFallback, eventHandler, eventListener,
            MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY, listener
        )
    }

    override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // The sink that the base factory supplies is passed through, so audio output goes where it
        // normally would.
        out += PositionTrackingAudioRenderer(context, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink, listener)
    }
}
