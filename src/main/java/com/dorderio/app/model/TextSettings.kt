/*
 * Holds the mutable text formatting for an element (font selection, size, spacing, alignment and
 * case flags), with a clone that copies every style field into a fresh instance.
 */
package com.dorderio.app.model

class TextSettings(
    var fontSettings: FontSelection,
    var fontSize: Float
) : Cloneable {
    var bold = false
    var underline = false
    var strikethrough = false
    var letterSpacing = 0f
    var lineSpacing = 0f
    var paragraphSpacing = 0f
    var wordSpacing = 0f
    var indent = 0f
    var alignment = Alignment.left
    var allCaps = false

    /**
     * Each alignment carries a string value, and unknown and left share "start", so the value
     * alone cannot tell them apart.
     */
    enum class Alignment(val value: String) {
        unknown("start"),
        left("start"),
        right("end"),
        center("middle"),
        justifiedLeft("justify_start"),
        justifiedRight("justify_end"),
        justifiedCenter("justify_middle"),
        justifiedFull("justify_all")
    }

    /**
     * The copy gets a new FontSelection around a cloned font, with weight and style copied and the
     * fourth argument set to false rather than taken from the source.
     */
    public override fun clone() = TextSettings(
        FontSelection(fontSettings.font.clone(), fontSettings.weight, fontSettings.style, false),
        fontSize
    ).also {
        it.bold = bold
        it.underline = underline
        it.strikethrough = strikethrough
        it.letterSpacing = letterSpacing
        it.lineSpacing = lineSpacing
        it.wordSpacing = wordSpacing
        it.indent = indent
        it.paragraphSpacing = paragraphSpacing
        it.alignment = alignment
        it.allCaps = allCaps
    }
}
