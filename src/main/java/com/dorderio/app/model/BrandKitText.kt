package com.dorderio.app.model

import org.json.JSONObject

/**
 * A text of a brand kit or library: its content and its colour, read from the back-end's JSON.
 */
class BrandKitText(jo: JSONObject = JSONObject()) : BrandKitAsset(jo) {
    /** A new text of the back-end's asset type [type]. */
    constructor(type: String) : this(JSONObject().put("type", type))

    /** The text itself; null when the back-end sent none. */
    var content: String? = if (jo.isNull("content")) null else jo.optString("content")

    /** The text, as the editor names it. */
    val text: String? get() = content

    /** The text's colour as a hex string ("#000000"); null for the default. */
    var color: String? = if (jo.isNull("color")) null else jo.optString("color")

    /** Gives the text the colour [hex]. */
    fun applyColor(hex: String) {
        color = hex
    }

    override fun toJSONObject(): JSONObject = super.toJSONObject()
        .put("content", content ?: JSONObject.NULL)
        .put("color", color ?: JSONObject.NULL)

    override fun clone(): BrandKitText = super.clone() as BrandKitText
}

/** A library text: the same asset as a brand kit text. */
typealias LibraryText = BrandKitText
