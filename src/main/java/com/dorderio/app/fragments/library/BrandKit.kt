/*
 * Declares the brand kit's entry screen as an ordered list of options, each pairing the screen it
 * opens with that option's title string.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.fragments.ScreenOption
import com.dorderio.app.fragments.ScreenOptions
import com.solrelix.dorderio.R

/** The brand kit: its parts (colours, images, logos, icons, videos, texts, fields, folders), each opening its list. */
class BrandKit : ScreenOptions() {

    override val screen = Screen.BRAND_KIT

    /**
     * Colours lead here, while BrandAssets starts with images and has no folders tab; a new asset
     * kind shows in each only when added to its list.
     */
    override val options = listOf(
        ScreenOption(Screen.BRAND_KIT_COLORS, R.string.brand_kit_colors),
        ScreenOption(Screen.BRAND_KIT_IMAGES, R.string.brand_kit_images),
        ScreenOption(Screen.BRAND_KIT_LOGOS, R.string.brand_kit_logos),
        ScreenOption(Screen.BRAND_KIT_ICONS, R.string.brand_kit_icons),
        ScreenOption(Screen.BRAND_KIT_VIDEOS, R.string.brand_kit_videos),
        ScreenOption(Screen.BRAND_KIT_TEXTS, R.string.brand_kit_texts),
        ScreenOption(Screen.BRAND_KIT_FIELDS, R.string.brand_kit_fields),
        ScreenOption(Screen.BRAND_KIT_FOLDERS, R.string.brand_kit_folders)
    )
}
