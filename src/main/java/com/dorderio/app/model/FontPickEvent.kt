package com.dorderio.app.model

/**
 * A font that the user picked from the online font list: its family [name] and the address of the
 * file of each of its variants, in the list's order.
 */
class FontPickEvent(val name: String, val variantMap: Map<String, String>) {
    /** The names of the font's variants ("Regular", "Bold", ...). */
    val variants: List<String> get() = variantMap.keys.toList()

    fun variants(): List<String> = variants

    /** The address of the file of each variant, by variant name. */
    fun files(): Map<String, String> = variantMap
}
