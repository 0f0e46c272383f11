package io.nutrient.presentation.bookmarks

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Styling values for BookmarkListBottomBar
 */
internal data class BookmarkListBottomBarStyling(
    @ColorInt val backgroundColor: Int,
    @DrawableRes val addIcon: Int,
    @DrawableRes val editingIcon: Int,
    @ColorInt val iconColor: Int,
)
