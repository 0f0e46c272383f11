package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen

/** The editor's audio panel: the video's audio parts and the device's audio to add, under tabs. */
class PullOutAudioManager : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_AUDIO_MANAGER

    override fun addPages() {
        addPage(Screen.AUDIO_PARTS, R.string.audio_parts)
        addPage(Screen.DEVICE_AUDIO_PICKER, R.string.add_audio)
    }
}
