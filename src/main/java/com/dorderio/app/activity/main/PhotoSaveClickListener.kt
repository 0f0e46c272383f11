/*
 * Click listener that writes the image view's bitmap into the shared image store under the
 * project's title, then reports the outcome with a toast.
 */
package com.dorderio.app.activity.main

import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R

/** Saves the photo that [imageView] shows to the device's pictures, and says whether that worked. */
class PhotoSaveClickListener(private val activity: ViewPhotoActivity, private val imageView: ImageView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // If the drawable is not a BitmapDrawable, or the insert throws or returns null, saved is
        // null and the failure message shows.
        val saved = runCatching {
            val bitmap = (imageView.drawable as BitmapDrawable).bitmap
            MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, activity.project.title, null)
        }.getOrNull()
        activity.toast(if (saved != null) R.string.saved else R.string.could_not_save_photo)
    }
}
