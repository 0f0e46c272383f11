/*
 * Lays out the brand-kit asset screens as tabs of one screen, given as an ordered list of pairs of
 * a screen and its title string.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.fragments.TabbedScreen
import com.solrelix.dorderio.R

/** The user's assets: a tab for each kind of brand-kit asset. */
class BrandAssets : TabbedScreen() {

    override val screen = Screen.BRAND_ASSETS

    /**
     * Folders have no tab here, unlike BrandKit's options, which also put colours first.
     */
    override val tabs = listOf(
        Screen.BRAND_KIT_IMAGES to R.string.brand_kit_images,
        Screen.BRAND_KIT_LOGOS to R.string.brand_kit_logos,
        Screen.BRAND_KIT_ICONS to R.string.brand_kit_icons,
        Screen.BRAND_KIT_VIDEOS to R.string.brand_kit_videos,
        Screen.BRAND_KIT_COLORS to R.string.brand_kit_colors,
        Screen.BRAND_KIT_TEXTS to R.string.brand_kit_texts,
        Screen.BRAND_KIT_FIELDS to R.string.brand_kit_fields
    )
}
