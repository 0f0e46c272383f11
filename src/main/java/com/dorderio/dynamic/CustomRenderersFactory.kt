/*
 * Builds ExoPlayer renderers through DefaultRenderersFactory but overrides the audio hook, so
 * players built with this factory get no audio renderer from it.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Handler
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector

class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    /**
     * Adding nothing to out skips the default MediaCodec audio renderer; the parameters are
     * accepted only to match the overridden signature.
     */
    public override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // No audio renderers are added
    }
}
