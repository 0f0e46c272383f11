package com.dorderio.app.model

import org.json.JSONObject

/**
 * One colour of a [BrandKitPalette]; [colorCode] is its hex code.
 */
class BrandKitPaletteColor(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    var colorCode: String = jo.optString("color_code")

    val type: String get() = typeKey

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("color_code", colorCode)

    override fun clone(): BrandKitPaletteColor = super.clone() as BrandKitPaletteColor
}
