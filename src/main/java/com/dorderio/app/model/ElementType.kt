package com.dorderio.app.model

/**
 * Kind of an element on a design page, as the editor names it in an element's "type"; the ordinal
 * travels in fragment arguments (argElementType).
 */
enum class ElementType {
    background,
    text,
    textSticker,
    textInsideSticker,
    sticker,
    shape,
    image,
    logo,
    icon,
    video,
    group;

    /** The key under which a template's restrictions hold this type's rules. */
    fun restrictionKey() = name

    /** Text stickers take any font; plain text follows its restrictions' text_font_family. */
    fun allowsFontChange() = this == textSticker || this == textInsideSticker
}
