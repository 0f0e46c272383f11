/*
 * Reads the stamp picker's spacing values once from dimension resources and converts them from
 * pixels to dp with the given Density, so composables can use them directly.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.SizeUtils

internal class StampPickerDimensions(context: Context, density: Density) {

    /**
     * getDimension returns pixels already scaled for the device, so pxToDp with the matching
     * density gives back the dp size. For example, 32 px at density 2 becomes 16 dp.
     */
    val horizontalPadding = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__stamp_picker_horizontal_padding),
        density
    )
    val verticalPadding = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__stamp_picker_vertical_padding),
        density
    )
    val fabPadding = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__stamp_picker_fab_padding),
        density
    )
    val colorGridPadding = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__stamp_picker_color_grid_padding),
        density
    )
    val colorGridSpacing = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__stamp_picker_color_grid_spacing),
        density
    )
    val headerPadding = SizeUtils.pxToDp(
        context.resources.getDimension(R.dimen.pspdf__stamp_picker_header_padding),
        density
    )
}
