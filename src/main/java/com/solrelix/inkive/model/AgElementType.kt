/*
 * The kinds of element a design can hold, from plain text to whole templates.
 */
package com.solrelix.inkive.model

enum class AgElementType {
    text,
    sticker,
    image,
    background,
    shape,
    group,
    template,
    textInsideSticker
}
