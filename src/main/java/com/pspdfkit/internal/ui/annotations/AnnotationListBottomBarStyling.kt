/*
 * Bundles the bar's background color, icon tint color and edit icon drawable resource.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

internal data class AnnotationListBottomBarStyling(
    @ColorInt val backgroundColor: Int,
    @ColorInt val iconColor: Int,
    @DrawableRes val editingIcon: Int,
)
