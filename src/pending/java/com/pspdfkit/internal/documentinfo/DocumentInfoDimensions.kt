/*
 * Reads the document info spacing and text-size resources once, at construction, and exposes them
 * as Compose units for the document info views. Each resource is fetched in pixels through the
 * context, then converted back with the given Compose density, so the values fit the screen that
 * density describes.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.SizeUtils

/**
 * Resolves and stores dimensions needed by the document info Views
 */
internal open class DocumentInfoDimensions(context: Context, density: Density) {

    /**
     * Resources.getDimension already scales the resource to pixels for the display, so pxToDp
     * divides that scaling back out; a context and a density that describe different screens would
     * give mismatched values.
     */
    val groupMarginTop = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_top),
        density
    )
    val groupMarginBottom = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_bottom),
        density
    )
    val groupMarginStart = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_start),
        density
    )
    val groupMarginEnd = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_end),
        density
    )
    val groupTitleMarginBottom = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_title_margin_bottom),
        density
    )
    /**
     * Text sizes go through pxToSp rather than pxToDp, so they come out as sp for fonts while
     * margins, spacing and icon size stay in dp.
     */
    val groupTitleTextSize = SizeUtils.pxToSp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_title_text_size),
        density
    )
    val itemTitleTextSize = SizeUtils.pxToSp(
        context.resources.getDimension(R.dimen.pspdf__document_info_item_title_text_size),
        density
    )
    val itemValueTextSize = SizeUtils.pxToSp(
        context.resources.getDimension(R.dimen.pspdf__document_info_item_value_text_size),
        density
    )
    val groupContentMarginStart = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_content_margin_start),
        density
    )
    val itemSpacing = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_item_spacing),
        density
    )
    val groupIconSize = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_size),
        density
    )
    val itemTitleAndValueSpacing = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_item_title_and_value_spacing),
        density
    )

    val groupIconMarginStart = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_margin_start),
        density
    )
}
