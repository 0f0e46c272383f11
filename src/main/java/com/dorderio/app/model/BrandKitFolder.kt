package com.dorderio.app.model

import org.json.JSONObject

/**
 * A folder of a brand kit's assets; [parentId] is the folder that holds it, 0 at the top.
 */
class BrandKitFolder(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    var parentId: Long = jo.optLong("parent_id")

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("parent_id", parentId)
}
