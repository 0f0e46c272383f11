package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.model.LogoAsset
import org.json.JSONObject

/** The brand kit's logos, to pick from. */
class BrandKitLogos : BrandKitMediaPicker<LogoAsset>("logo") {

    override val screen = Screen.BRAND_KIT_LOGOS

    override fun parse(jo: JSONObject) = LogoAsset(jo)
}
