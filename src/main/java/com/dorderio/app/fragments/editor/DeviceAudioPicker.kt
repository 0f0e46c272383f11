package com.dorderio.app.fragments.editor

import android.provider.MediaStore
import com.dorderio.app.Screen

/** The audio files on the device, newest first, by name, to pick from. */
class DeviceAudioPicker : DeviceMediaPicker(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "android.permission.READ_MEDIA_AUDIO") {

    override val screen = Screen.DEVICE_AUDIO_PICKER

    override fun spanCount() = 1

    override fun thumbOf(item: DeviceFile): String? = null

    override fun titleOf(item: DeviceFile) = item.name
}
