package com.dorderio.app.model

import org.json.JSONObject

/**
 * An asset of a brand kit or library (a colour, font, palette, text, image, logo, icon, video,
 * folder or placeholder field), read from the back-end's JSON [jo]. [toJSONObject] gives the JSON to
 * send back, with the fields as they are now.
 */
open class BrandKitAsset(val jo: JSONObject = JSONObject()) : Asset, Cloneable {
    var id: Long = jo.optLong("id")
    var name: String = jo.optString("name")

    /** The asset's type as the back-end names it ("color", "font", ...). */
    val typeKey: String = jo.optString("type")

    /** Whether the asset was read from the local cache rather than from the back-end. */
    var cached: Boolean = false

    open fun toJSONObject(): JSONObject = JSONObject(jo.toString())
        .put("id", id)
        .put("name", name)

    fun toJson(): JSONObject = toJSONObject()

    public override fun clone(): BrandKitAsset = super.clone() as BrandKitAsset

    override fun equals(other: Any?) = other is BrandKitAsset && other.javaClass == javaClass && other.id == id && (id != 0L || other === this)

    override fun hashCode() = id.hashCode()

    /** The licence the asset was bought under, when it has one. */
    val licence: String? get() = jo.optString("licence").takeIf { it.isNotEmpty() }
}
