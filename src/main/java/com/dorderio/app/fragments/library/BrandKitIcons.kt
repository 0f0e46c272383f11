package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.model.IconAsset
import org.json.JSONObject

/** The brand kit's icons, to pick from. */
class BrandKitIcons : BrandKitMediaPicker<IconAsset>("icon") {

    override val screen = Screen.BRAND_KIT_ICONS

    override fun parse(jo: JSONObject) = IconAsset(jo)
}
