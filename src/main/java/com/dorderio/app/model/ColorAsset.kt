package com.dorderio.app.model

import org.json.JSONObject

/**
 * A colour of a brand kit; [value] is its hex code, as "#FF8800".
 */
class ColorAsset(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    var value: String = jo.optString("value")

    val hexCode: String get() = value

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("value", value)
}
