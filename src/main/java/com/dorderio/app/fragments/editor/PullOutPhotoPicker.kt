package com.dorderio.app.fragments.editor

import com.solrelix.dorderio.R
import com.dorderio.app.Screen

/** The editor's photo panel: the device's photos, stock photos, MLS listing photos and the brand kit's images under tabs. */
class PullOutPhotoPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_PHOTO_PICKER

    override fun addPages() {
        addPage(Screen.DEVICE_PHOTO_PICKER, R.string.images_device_photos)
        addPage(Screen.ONLINE_PHOTO_PICKER, R.string.stock)
        addPage(Screen.MLS_PHOTO_PICKER, R.string.mls_listing_photos)
        addPage(Screen.BRAND_KIT_IMAGES, R.string.my_assets)
    }
}
