package com.dorderio.app.model

/**
 * The kinds of section on the home screen.
 */
enum class HomeSectionType {
    GET_STARTED,
    TEMPLATES,
    COLLECTIONS,
    AUTOMATED,
    TOOLS,
    APPS
}
