package com.dorderio.app.model

import com.dorderio.app.utilities.fontWeight

/**
 * A font chosen for a text: the [font] family, the [style] of it ("Regular", "Bold Italic", ...)
 * and that style's CSS [weight]; [edited] tells whether the font was changed in this selection
 * since it was made (a new copy starts unedited).
 */
class FontSelection(
    var font: TextFontFamily,
    var weight: Int,
    var style: String,
    var edited: Boolean = false
) {
    /** The [style] of the family [font], its weight read from the style's name. */
    constructor(font: TextFontFamily, style: String) : this(font, style.fontWeight(), style, false)

    /** The family, as the pickers name it. */
    val family: TextFontFamily get() = font

    /** The style, as the pickers and the brand kit name it. */
    val variant: String get() = style
}

/** A text's font, as the library texts name a [FontSelection]. */
typealias TextFont = FontSelection
