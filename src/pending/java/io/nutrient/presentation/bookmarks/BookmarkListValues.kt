/*
 * Reads the bookmark list's dimension resources once for a given context and density and exposes
 * them as ready-to-use fields. Each field reads a resource in pixels with getDimension and passes
 * it, with the density, to a SizeUtils helper. Font sizes go through pxToSp and all other sizes
 * through pxToDp. Every field is computed at construction, so a new instance is needed when the
 * density or the resources change.
 */
package io.nutrient.presentation.bookmarks

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.SizeUtils

// Utility class to hold resolved values of the bookmark list.
internal class BookmarkListValues(context: Context, density: Density) {
    val pageImageHeight = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_page_image_height),
        density = density,
    )
    val pageImageWidth = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_page_image_width),
        density = density,
    )
    val bottomBarHeight = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_bottom_bar_height),
        density = density,
    )
    /**
     * The bottom bar uses this as its shadow elevation, and bottomBarHeight as its fixed height.
     */
    val bottomBarElevation =
        SizeUtils.pxToDp(
            value = context.resources.getDimension(R.dimen.pspdf__bookmark_bottom_bar_elevation),
            density = density,
        )
    val itemHorizontalPadding = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_item_horizontal_padding),
        density = density,
    )
    val itemVerticalPadding = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_item_vertical_padding),
        density = density,
    )
    val itemMinHeight = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_item_min_height),
        density = density,
    )
    val itemElevation = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_item_elevation),
        density = density,
    )
    val itemSmallPadding = SizeUtils.pxToDp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_item_small_padding),
        density = density,
    )
    val itemTitleFontSize = SizeUtils.pxToSp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_item_title_font_size),
        density = density,
    )
    val itemSubtitleFontSize = SizeUtils.pxToSp(
        value = context.resources.getDimension(R.dimen.pspdf__bookmark_item_subtitle_font_size),
        density = density,
    )
    /**
     * This comes last because Kotlin runs property initializers from top to bottom, so the two
     * fields it reads must be declared above it. Example: an image height of 60 with a vertical
     * padding of 8 gives 60 + 8 + 8 = 76.
     */
    val itemHeight = pageImageHeight + itemVerticalPadding + itemVerticalPadding
}
