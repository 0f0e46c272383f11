/*
 * Keeps two separate listener registries, one for audio playback mode changes and one for audio
 * recording mode changes, and passes enter, change and exit events on to them. Adding and removing
 * a listener goes straight to the matching collection. Each notify method hands its loop to a new
 * coroutine on the main dispatcher, so listeners are called on the main thread after the notify
 * call has returned.
 */
package com.pspdfkit.internal.audio.manager

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class AudioListenersCollection : AudioModeListeners {

    /**
     * Playback and recording listeners are kept apart, so a listener only hears the kind of event
     * it was registered for.
     */
    private val playbackListeners = ListenerCollection<AudioModeListeners.AudioPlaybackModeChangeListener>()
    private val recordingListeners = ListenerCollection<AudioModeListeners.AudioRecordingModeChangeListener>()

    override fun addAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        playbackListeners.add(listener)
    }

    override fun addAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        recordingListeners.add(listener)
    }

    /**
     * Returns at once, and the listeners are called later on the main thread with the controller
     * passed in here.
     */
    fun notifyAudioPlaybackModeExited(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            // The collection is read when the coroutine runs, not when notify is called, so it
            // reflects adds and removes made in between.
            for (listener in playbackListeners) {
                listener.onExitAudioPlaybackMode(controller)
            }
        }
    }

    override fun removeAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        playbackListeners.remove(listener)
    }

    override fun removeAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        recordingListeners.remove(listener)
    }

    fun notifyAudioPlaybackModeChanged(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in playbackListeners) {
                listener.onChangeAudioPlaybackMode(controller)
            }
        }
    }

    fun notifyAudioPlaybackModeEntered(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in playbackListeners) {
                listener.onEnterAudioPlaybackMode(controller)
            }
        }
    }

    /**
     * Recording events follow the same pattern but read recordingListeners instead.
     */
    fun notifyAudioRecordingModeExited(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in recordingListeners) {
                listener.onExitAudioRecordingMode(controller)
            }
        }
    }

    fun notifyAudioRecordingModeChanged(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in recordingListeners) {
                listener.onChangeAudioRecordingMode(controller)
            }
        }
    }

    fun notifyAudioRecordingModeEntered(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in recordingListeners) {
                listener.onEnterAudioRecordingMode(controller)
            }
        }
    }
}
