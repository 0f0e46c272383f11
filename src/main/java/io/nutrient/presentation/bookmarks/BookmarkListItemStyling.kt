package io.nutrient.presentation.bookmarks

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Styling values for BookmarkListItem
 */
internal data class BookmarkListItemStyling(
    @DrawableRes val dragHandleIcon: Int,
    @ColorInt val defaultTextColor: Int,
    @ColorInt val defaultSubTextColor: Int,
    @ColorInt val accentColor: Int,
)
