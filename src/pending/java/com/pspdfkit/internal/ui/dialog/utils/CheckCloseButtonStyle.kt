/*
 * Close-button style for dialogs whose button shows a check icon instead of the inherited icon.
 */
package com.pspdfkit.internal.ui.dialog.utils

import androidx.annotation.DrawableRes
import com.pspdfkit.R

internal class CheckCloseButtonStyle(parentStyle: DialogStyle) : CloseButtonStyle(parentStyle) {
    /**
     * Always returns the check drawable, whatever parentStyle is passed.
     */
    @get:DrawableRes
    override val closeButtonIcon: Int
        get() = R.drawable.pspdf__ic_check
}
