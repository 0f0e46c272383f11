package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.fragments.TabbedScreen
import com.solrelix.dorderio.R

/** The user's pictures: the photos on the device and the brand kit's images, logos and icons, a tab each. */
class Images : TabbedScreen() {

    override val screen = Screen.IMAGES

    override val tabs = listOf(
        Screen.DEVICE_PHOTO_PICKER to R.string.images_device_photos,
        Screen.BRAND_KIT_IMAGES to R.string.brand_kit_images,
        Screen.BRAND_KIT_LOGOS to R.string.brand_kit_logos,
        Screen.BRAND_KIT_ICONS to R.string.brand_kit_icons
    )
}
