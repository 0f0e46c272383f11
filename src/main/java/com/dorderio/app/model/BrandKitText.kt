package com.dorderio.app.model

import org.json.JSONObject

/**
 * A text of a brand kit or library: its content, its colour and its font settings, read from the
 * back-end's JSON.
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

    /**
     * The text's font and size: the "font" object's family, variant and size; a text without
     * them is set in Nunito Regular at 22, as new texts are.
     */
    var textSettings: TextSettings = jo.optJSONObject("font").let { font ->
        TextSettings(
            TextFont(TextFontFamily(font?.optString("family")?.takeIf { it.isNotEmpty() } ?: "Nunito"),
                font?.optString("variant")?.takeIf { it.isNotEmpty() } ?: "Regular"),
            font?.optDouble("size", 22.0)?.toFloat() ?: 22f
        )
    }

    /** Gives the text the colour [hex]. */
    fun applyColor(hex: String) {
        color = hex
    }

    override fun toJSONObject(): JSONObject = super.toJSONObject()
        .put("content", content ?: JSONObject.NULL)
        .put("color", color ?: JSONObject.NULL)
        .put("font", JSONObject()
            .put("family", textSettings.fontSettings.family.name)
            .put("variant", textSettings.fontSettings.variant)
            .put("size", textSettings.fontSize.toDouble()))

    override fun clone(): BrandKitText = (super.clone() as BrandKitText).also { it.textSettings = textSettings.clone() }
}

/** A library text: the same asset as a brand kit text. */
typealias LibraryText = BrandKitText
