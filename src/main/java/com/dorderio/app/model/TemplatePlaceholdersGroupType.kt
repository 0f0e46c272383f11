/*
 * Groups template placeholders by kind, each group listing the asset types it accepts and the
 * screen that edits it.
 */
package com.dorderio.app.model

import com.dorderio.app.Screen

enum class TemplatePlaceholdersGroupType(
    val id: String?,
    val permittedAssetTypes: Set<TemplateAssetType>,
    val screen: Screen = Screen.TEMPLATE_PLACEHOLDER_FILLER
) {
    TEXT("Text", setOf(TemplateAssetType.TEXT)),
    MEDIA("Image", setOf(TemplateAssetType.IMAGE, TemplateAssetType.LOGO, TemplateAssetType.ICON)),
    STYLE("Style", setOf(TemplateAssetType.TEXT, TemplateAssetType.IMAGE, TemplateAssetType.LOGO, TemplateAssetType.ICON, TemplateAssetType.COLOR)),
    MLS("Listing Search", emptySet(), Screen.MLS),
    CUSTOM(null, setOf(TemplateAssetType.TEXT, TemplateAssetType.IMAGE, TemplateAssetType.LOGO, TemplateAssetType.ICON, TemplateAssetType.COLOR));

    companion object {
        /**
         * Matching ignores case, and any id no entry matches falls back to CUSTOM, so unknown
         * groups never fail lookup.
         */
        fun fromId(id: String) = values().find { it.id.equals(id, true) } ?: CUSTOM
    }
}
