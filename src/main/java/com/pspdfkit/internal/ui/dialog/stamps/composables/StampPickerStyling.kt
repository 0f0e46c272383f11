/*
 * Holds the colors and the optional accept icon that style the stamp picker, as one immutable
 * value built once and passed to its composables.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

internal data class StampPickerStyling(
    @ColorInt val primaryColor: Int,
    @ColorInt val textColor: Int,
    @ColorInt val hintColor: Int,
    @ColorInt val customStampAcceptIconBackgroundColor: Int,
    @ColorInt val customStampAcceptIconColor: Int,
    val customStampAcceptIcon: Drawable?
)
