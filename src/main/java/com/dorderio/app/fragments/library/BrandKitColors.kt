package com.dorderio.app.fragments.library

import android.graphics.Color
import com.dorderio.app.Screen
import com.dorderio.app.model.ColorAsset
import org.json.JSONObject

/** The brand kit's colours: a swatch, a name and the hex code each. */
class BrandKitColors : BrandKitValues<ColorAsset>("color") {

    override val screen = Screen.BRAND_KIT_COLORS

    override fun parse(jo: JSONObject) = ColorAsset(jo)

    override fun valueOf(item: ColorAsset) = item.hexCode

    override fun colorOf(item: ColorAsset): Int? = runCatching { Color.parseColor(item.hexCode) }.getOrNull()
}
