package com.dorderio.app.fragments.editor

import android.provider.MediaStore
import com.dorderio.app.Screen

/** The videos on the device, newest first, to pick from. */
class DeviceVideoPicker : DeviceMediaPicker(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "android.permission.READ_MEDIA_VIDEO") {

    override val screen = Screen.DEVICE_VIDEO_PICKER

    override fun titleOf(item: DeviceFile) = item.name
}
