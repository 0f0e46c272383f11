package com.dorderio.app.model

/** A kind of brand asset that a template placeholder can be filled with. */
enum class TemplateAssetType {
    TEXT,
    IMAGE,
    LOGO,
    ICON,
    COLOR
}
