package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitMediaPicker
import com.dorderio.app.model.BrandKitImage
import org.json.JSONObject

/** The images the user uploaded before, kept in the company's library, to pick again. */
class PlatformPhotoPicker : BrandKitMediaPicker<BrandKitImage>("image") {

    override val screen = Screen.PLATFORM_PHOTO_PICKER

    override fun parse(jo: JSONObject) = BrandKitImage(jo)
}
