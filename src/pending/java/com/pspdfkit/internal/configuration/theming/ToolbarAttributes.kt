package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import com.pspdfkit.R

/**
 * Fetches the attributes for the main toolbar from the current theme.
 *
 * @param context The context to use for theming.
 * @return The attributes for the main toolbar.
 */
internal fun getMainToolbarAttributes(context: Context): TypedArray {
    // The caller owns the returned TypedArray and must recycle it after reading.
    return obtainMainToolbarAttributes(context)
}

/**
 * Fetches the attributes for the PDF activity overlay from the current theme.
 *
 * @param context The context to use for theming.
 * @return The attributes for the PDF activity overlay.
 */
internal fun getPdfActivityOverlayAttributes(context: Context): TypedArray {
    // The caller must recycle this array. Because defStyleRes is 0, attributes the theme leaves
    // unset stay empty and callers apply their own defaults.
    return obtainPdfActivityOverlayAttributes(context)
}

/**
 * Fetches the style attributes for the main toolbar from the current theme.
 *
 * @param context The context to use for theming.
 * @return The style attributes for the main toolbar.
 */
private fun obtainMainToolbarAttributes(context: Context): TypedArray {
    // Fetch the style attributes for the main toolbar from the current theme.
    return context.theme.obtainStyledAttributes(
        null,
        R.styleable.pspdf__MainToolbar,
        R.attr.pspdf__mainToolbarStyle,
        R.style.PSPDFKit_MainToolbar,
    )
}

/**
 * Fetches the style attributes for the PDF activity overlay from the current theme.
 *
 * @param context The context to use for theming.
 * @return The style attributes for the PDF activity overlay.
 */
private fun obtainPdfActivityOverlayAttributes(context: Context): TypedArray {
    // Fetch the style attributes for the PDF activity overlay from the current theme.
    return context.theme.obtainStyledAttributes(
        null,
        R.styleable.pspdf__PdfActivityOverlay,
        R.attr.pspdf__PdfActivityOverlayStyle,
        0,
    )
}

/**
 * Retrieves the resource ID of the main toolbar theme from the current theme.
 *
 * @param context The context used to access the current theme.
 * @return The resource ID of the main toolbar theme.
 */
internal fun getMainToolbarThemeResId(context: Context): Int {
    // This reads the same styleable as MainToolbarTheme but only needs toolbarTheme, so the array
    // is short-lived.
    val themeAttributes = obtainMainToolbarAttributes(context)
    // The default is the dark action-bar overlay, unlike the light default used for the popup
    // theme.
    val themeResId =
        themeAttributes.getResourceId(
            R.styleable.pspdf__MainToolbar_pspdf__toolbarTheme,
            androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar,
        )
    // The resource id is a plain Int, so it stays valid after the array is recycled.
    themeAttributes.recycle()
    return themeResId
}
