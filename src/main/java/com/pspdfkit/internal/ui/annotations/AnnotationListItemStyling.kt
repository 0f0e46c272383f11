/*
 * Holds the colors and drag handle icon resource that AnnotationListItem uses to paint one
 * annotation list row.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

internal data class AnnotationListItemStyling(
    @ColorInt val backgroundColor: Int,
    @ColorInt val defaultTextColor: Int,
    @ColorInt val defaultInfoTextColor: Int,
    @DrawableRes val dragHandleIcon: Int,
    @ColorInt val dragHandleIconColor: Int,
)
