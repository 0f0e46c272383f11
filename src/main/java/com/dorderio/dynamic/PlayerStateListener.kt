/*
 * Listens to an ExoPlayer and reports the video size to onSizeChanged once playback has first
 * reached READY. Sizes that arrive earlier are stored in lastSize and delivered at that point.
 * Each state change is logged with the tag, and player errors are logged, then forwarded to
 * onError.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.Size
import com.dorderio.app.utilities.toLoggable
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize

class PlayerStateListener(
    private val onSizeChanged: (Size?) -> Unit,
    private val player: ExoPlayer,
    private val tag: String?,
    private val onError: () -> Unit
) : Player.Listener {
    private var lastSize: Size? = null
    /**
     * Set on the first READY and never cleared, so every later size change is forwarded at once.
     */
    private var ready = false

    override fun onPlaybackStateChanged(playbackState: Int) {
        with(player) {
            val name = when (playbackState) {
                Player.STATE_IDLE -> "STATE_IDLE"
                Player.STATE_BUFFERING -> "STATE_BUFFERING"
                Player.STATE_READY -> {
                    // Use the video format's size until onVideoSizeChanged reports one
                    if (lastSize == null)
                        videoFormat?.let { lastSize = Size(it.width, it.height) }

                    ready = true

                    // Runs on every READY, so rebuffering resends the last size, which is still
                    // null if no video format was known.
                    onSizeChanged(lastSize)

                    "STATE_READY"
                }
                Player.STATE_ENDED -> "STATE_ENDED"
                else -> throw IllegalArgumentException("onPlayerStateChanged unsupported playbackState $playbackState")
            }
            log("onPlaybackStateChanged($name) - current video ${tag?.toLoggable()}")
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        logException(error)
        onError()
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        lastSize = Size(videoSize.width, videoSize.height)

        if (ready)
            onSizeChanged(lastSize)
    }
}
