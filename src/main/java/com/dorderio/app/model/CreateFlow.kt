package com.dorderio.app.model

/**
 * The ways to start something new from the create menu.
 */
enum class CreateFlow {
    EXPLORE_TEMPLATES,
    CUSTOM_FORMAT,
    SOCIAL,
    PRINT,
    VIDEO,
    DIGITAL_CARD,
    ADD_PDF,
    CONVERT
}
