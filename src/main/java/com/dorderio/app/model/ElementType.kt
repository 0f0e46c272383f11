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
    group
}
