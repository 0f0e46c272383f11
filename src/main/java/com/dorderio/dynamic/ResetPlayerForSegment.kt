/*
 * Switches the player to a single segment. It stops progress tracking and audio, clears the
 * concatenated source and keeps the controller from auto-hiding. It then loads that segment alone,
 * applies its volume and prepares the player.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.ElementActionItem
import com.google.android.exoplayer2.PlaybackParameters

internal suspend fun VideoEditorActivity.resetPlayerForSegment(
    currentSegment: VideoPart,
    item: ElementActionItem
) {
    progressTracker().stop()
    pauseAudio()
    concatenatedSource = null
    playerView.setControllerHideOnTouch(false)
    playerView.setControllerShowTimeoutMs(-1)
    seekToStartPending = true
    player?.setMediaSource(createMediaSource(currentSegment, null, true))
    activePlayer()?.volume = currentSegment.volume
    player?.playbackParameters = when (item.type) {
        // Trim plays at default parameters, while every other action type uses the segment's own
        // speed.
        ElementActionType.Trim -> PlaybackParameters.DEFAULT
        else -> PlaybackParameters(currentSegment.speed)
    }
    player?.prepare()
}
