package com.dorderio.app.model

import com.google.android.exoplayer2.ExoPlayer

/**
 * The track of one audio part of a video project in the editor: the player that plays [part]
 * along with the video, and whether it plays ([enabled]: its file is there).
 */
class VideoPartModel(val part: VideoPart, val player: ExoPlayer) {
    var enabled: Boolean = false
}
