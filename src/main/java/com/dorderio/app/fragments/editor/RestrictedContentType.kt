package com.dorderio.app.fragments.editor

/**
 * The kind of content a restricted element offers to pick from; its ordinal travels as the
 * picker's request code (argRequestCode).
 */
enum class RestrictedContentType {
    background,
    text,
    image,
    logo,
    icon,
    video
}
