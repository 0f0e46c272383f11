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

    /** The font's family name. */
    val family: String get() = name

    /** The name that the font's files give it, to match fonts named elsewhere (in a PDF); null when empty. */
    val fontName: String? get() = name.takeIf { it.isNotEmpty() }

    /** Whether the font was added to the kit only for a while (the back-end's "temporary"). */
    var isTemporary: Boolean = jo.optBoolean("temporary")

    /** Whether the font is one that the kit comes with rather than one that was added (the back-end's "built_in"). */
    var isBuiltIn: Boolean = jo.optBoolean("built_in")

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("variants", JSONArray().apply {
        variants.forEach { put(JSONObject().put("name", it.name).put("url", it.url)) }
    }).put("temporary", isTemporary).put("built_in", isBuiltIn)

    override fun clone(): BrandKitFont = super.clone() as BrandKitFont
}
