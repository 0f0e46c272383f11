package com.dorderio.app.utilities

/** Hears how far the player's renderers have got, to keep the playback position on screen in step. */
interface RendererEventListener {
    /** The video renderer has put out the frame at [timeUs]; [isSeeking] tells a seek from playback. */
    fun onSyncTime(timeUs: Long, isSeeking: Boolean)

    /** The audio renderer has played up to [timeUs]; [fromPlayback] tells that it came from playing, not a seek. */
    fun updatePosition(timeUs: Long, fromPlayback: Boolean)
}
