package com.dorderio.app.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * A font of a brand kit: its family [name] and its [variants] ("Regular", "Bold Italic", ...), each
 * with the address of its file.
 */
class BrandKitFont(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    /** One style of the font and the address of its file. */
    data class Variant(val name: String, val url: String)

    var variants: List<Variant> = (jo.optJSONArray("variants") ?: JSONArray()).let { array ->
        (0 until array.length()).mapNotNull { i ->
            array.optJSONObject(i)?.let { Variant(it.optString("name"), it.optString("url")) }
        }
    }

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("variants", JSONArray().apply {
        variants.forEach { put(JSONObject().put("name", it.name).put("url", it.url)) }
    })

    override fun clone(): BrandKitFont = super.clone() as BrandKitFont
}
