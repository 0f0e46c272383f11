/*
 * Reads the annotation list's size resources and converts them from pixels into Compose units for
 * the given density, so item, bottom bar, footer and header sizes can be used directly in layouts.
 */
package com.pspdfkit.internal.annotations

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.SizeUtils

/**
 * Values are read once at construction and keep the density passed in.
 */
internal class AnnotationListItemDimensions(context: Context, density: Density) {
    /**
     * getDimension returns pixels already scaled for the device, so pxToDp turns them back into
     * density-independent values.
     */
    val itemHeight = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__annotation_list_item_height), density,
    )

    val bottomBarHeight = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__annotation_list_bottom_bar_height), density,
    )

    /**
     * Elevation is converted like the heights.
     */
    val bottomBarElevation = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__annotation_list_bottom_bar_elevation), density,
    )

    /**
     * Text sizes go through pxToSp, not dpToPx, because they are used as text units.
     */
    val itemTitleTextSize = SizeUtils.pxToSp(
        context.resources.getDimension(R.dimen.pspdf__annotation_list_item_title_text_size), density,
    )

    val itemPadding = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__annotation_list_item_padding), density,
    )

    val footerPadding = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__annotation_list_footer_padding), density,
    )

    /**
     * Header text goes through pxToSp like the item title.
     */
    val headerTextSize = SizeUtils.pxToSp(
        context.resources.getDimension(R.dimen.pspdf__annotation_list_header_text_size), density,
    )
}
