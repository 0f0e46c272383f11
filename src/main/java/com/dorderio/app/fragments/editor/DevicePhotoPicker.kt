package com.dorderio.app.fragments.editor

import android.provider.MediaStore
import com.dorderio.app.Screen

/** The photos on the device, newest first, to pick from. */
class DevicePhotoPicker : DeviceMediaPicker(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "android.permission.READ_MEDIA_IMAGES") {

    override val screen = Screen.DEVICE_PHOTO_PICKER
}
