package com.dorderio.app.model

import org.json.JSONObject

/**
 * A colour of a brand kit; [value] is its hex code, as "#FF8800".
 */
class ColorAsset(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    var value: String = jo.optString("value")

    val hexCode: String get() = value

    /** The colour as an ARGB int; null when [value] is no colour. */
    val color: Int? get() = runCatching { android.graphics.Color.parseColor(value) }.getOrNull()

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("value", value)

    /** The fields that an update of the colour sends. */
    fun jsonForUpdate(): JSONObject = JSONObject().put("name", name).put("value", value)
}
