package com.dorderio.app.model

import org.json.JSONObject

/**
 * An element of a brand kit folder's content, of any asset type, read from the back-end's JSON.
 */
class BrandKitElement(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    /** A new element of the back-end's asset type [type]. */
    constructor(type: String) : this(JSONObject().put("type", type))

    /** The back-end's asset type of the element ("image", "icon", ...; "folder" for folders). */
    var type: String = typeKey

    /** The asset that the element stands for, when it is a placeholder field ("asset_id"); 0 for none. */
    var assetId: Long = jo.optLong("asset_id")

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("type", type).put("asset_id", assetId)

    override fun clone(): BrandKitElement = super.clone() as BrandKitElement
}
