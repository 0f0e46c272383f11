package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.ScreenOption
import com.dorderio.app.fragments.ScreenOptions
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholdersGroupType
import com.solrelix.dorderio.R

/**
 * Fills a template's placeholders of one group ("argPlaceholdersGroup", a group id): a row for each
 * kind of asset the group permits, opening the user's texts or the brand kit's assets of that kind.
 */
class TemplatePlaceholderFiller : ScreenOptions() {

    override val screen = Screen.TEMPLATE_PLACEHOLDER_FILLER

    val group get() = TemplatePlaceholdersGroupType.fromId(arguments?.getString("argPlaceholdersGroup").orEmpty())

    override val options: List<ScreenOption>
        get() = group.permittedAssetTypes.map {
            when (it) {
                TemplateAssetType.TEXT -> ScreenOption(Screen.PLACEHOLDERS, R.string.brand_kit_texts)
                TemplateAssetType.IMAGE -> ScreenOption(Screen.BRAND_KIT_IMAGES, R.string.brand_kit_images)
                TemplateAssetType.LOGO -> ScreenOption(Screen.BRAND_KIT_LOGOS, R.string.brand_kit_logos)
                TemplateAssetType.ICON -> ScreenOption(Screen.BRAND_KIT_ICONS, R.string.brand_kit_icons)
                TemplateAssetType.COLOR -> ScreenOption(Screen.BRAND_KIT_COLORS, R.string.brand_kit_colors)
            }
        }
}
