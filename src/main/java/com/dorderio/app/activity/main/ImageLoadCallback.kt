package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.app.util.Utils
import com.dorderio.core.util.Logger
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/** When the photo of its size for the device can't be had, loads it once more in full size. */
class ImageLoadCallback(private val activity: ViewPhotoActivity, private val imageView: ImageView) : Callback {
    override fun onSuccess() {}

    override fun onError() {
        Logger.debug("Failed to get: " + activity.imageUrl)
        val original = Utils.forDevice(activity.imageUrl, "/original/")
        if (original != activity.imageUrl) Picasso.with(activity).load(original).into(imageView)
    }
}
