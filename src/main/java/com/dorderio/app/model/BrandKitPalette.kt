/*
 * Parses a palette's "colors" array into a mutable list whose current entries toJSONObject writes
 * back over the copied JSON.
 */
package com.dorderio.app.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * A named palette of a brand kit and its [colors].
 */
class BrandKitPalette(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    /**
     * Non-object entries are skipped; without the array, the list starts empty.
     */
    var colors: MutableList<BrandKitPaletteColor> = jo.optJSONArray("colors")?.let { array ->
        (0 until array.length()).mapNotNullTo(ArrayList()) { i -> array.optJSONObject(i)?.let { BrandKitPaletteColor(it) } }
    } ?: ArrayList()

    val title: String get() = name

    override fun toJSONObject(): JSONObject = super.toJSONObject()
        .put("colors", JSONArray().apply { colors.forEach { put(it.toJSONObject()) } })
}
