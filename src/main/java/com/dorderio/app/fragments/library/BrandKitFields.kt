package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitAsset
import org.json.JSONObject

/** The brand kit's fields (company name, phone, address, ...) that fill templates' placeholders: a name and a value each. */
class BrandKitFields : BrandKitValues<BrandKitAsset>("field") {

    override val screen = Screen.BRAND_KIT_FIELDS

    override fun parse(jo: JSONObject) = BrandKitAsset(jo)

    override fun valueOf(item: BrandKitAsset): String = item.jo.optString("value")
}
