/*
 * Helpers for the stamp picker that size grid cells, build subtitled stamp drawables, derive a
 * custom stamp item from an existing one, and choose the date or time subtitle text.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import android.graphics.RectF
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampAnnotationDrawable
import com.pspdfkit.internal.utilities.ContextStrings
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * With integer division, a width of 510 gives (510 - 10) / 5 - 10 = 90, and widths under 60 give
 * zero or a negative size.
 */
internal fun calculateItemSize(width: Int): Int {
    // Size of one item in a five-column grid, less padding
    return (width - 10) / 5 - 10
}

internal fun createSubtitledStampDrawable(context: Context, subtitle: String?, stampPickerItem: StampPickerItem?): StampAnnotationDrawable? {
    if (stampPickerItem == null) return null

    val stampAnnotation = stampPickerItem.createStampAnnotation(0)
    // The subtitle is set before the drawable is built, so the rendering includes it. A null
    // subtitle clears it.
    stampAnnotation.subtitle = subtitle
    val drawable = StampAnnotationDrawable(context, stampAnnotation)

    // Set the proper size for the drawable so the bounding box is displayed correctly.
    val boundingBox: RectF = stampAnnotation.getBoundingBox()
    boundingBox.sort()
    drawable.setSize(
        ViewUtils.dpToPxFloat(context, boundingBox.width()).toInt(),
        ViewUtils.dpToPxFloat(
            context,
            boundingBox.height()
        ).toInt()
    )

    return drawable
}

/**
 * Only the size is taken from the given item. The result is a new CUSTOM stamp with the given
 * title, subtitle and text color, or null when no item is passed.
 */
internal fun createCustomStampItem(
    context: Context,
    color: Int,
    customText: String,
    subtitle: String?,
    stampPickerItem: StampPickerItem?
): StampPickerItem? = stampPickerItem?.let {
    StampPickerItem.fromPredefinedType(
        context,
        PredefinedStampType.CUSTOM
    )
        .withTitle(customText)
        .withSubtitle(subtitle)
        .withSize(it.defaultPdfWidth, it.defaultPdfHeight)
        .withTextColor(color)
        .build()
}

internal fun getDateTimeSubtitle(context: Context, isDateChecked: Boolean, isTimeChecked: Boolean): String? {
    return when {
        !isDateChecked && !isTimeChecked -> null
        isDateChecked && !isTimeChecked -> ContextStrings.getDateString(context) // Date only
        // Reached only when time is checked and date is not, because every other combination is
        // matched above it.
        !isDateChecked -> ContextStrings.getTimeString(context) // Time only
        else -> ContextStrings.getDateTimeString(context) // Date and Time
    }
}
