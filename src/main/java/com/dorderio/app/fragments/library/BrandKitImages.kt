package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitImage
import org.json.JSONObject

/** The brand kit's images, to pick from. */
class BrandKitImages : BrandKitMediaPicker<BrandKitImage>("image") {

    override val screen = Screen.BRAND_KIT_IMAGES

    override fun parse(jo: JSONObject) = BrandKitImage(jo)
}
