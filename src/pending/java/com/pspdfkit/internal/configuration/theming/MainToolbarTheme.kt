package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import com.pspdfkit.R

/**
 * A class that provides theme information for the main toolbar.
 *
 * @property context The Android Context used to access application resources.
 */
internal class MainToolbarTheme(private val context: Context) {
    /**
     * The background color of the main toolbar.
     */
    @ColorInt
    val backgroundColor: Int

    /**
     * The text color of the main toolbar.
     */
    @ColorInt
    val textColor: Int

    /**
     * The theme resource ID for the popup of the main toolbar.
     */
    @StyleRes
    val toolbarPopupTheme: Int

    /**
     * The overlay color for the activity title in the main toolbar.
     */
    @ColorInt
    val activityTitleOverlayColor: Int

    init {
        // This class owns the returned TypedArray and recycles it below.
        val attributes = getMainToolbarAttributes(context)
        backgroundColor =
            getColorWithThemeFallback(
                attributes,
                context,
                R.styleable.pspdf__MainToolbar_pspdf__backgroundColor,
                androidx.appcompat.R.attr.colorPrimary,
                R.color.pspdf__color,
            )
        textColor =
            getColorOrDefault(
                attributes,
                context,
                R.styleable.pspdf__MainToolbar_pspdf__textColor,
                R.color.pspdf__color_white,
            )
        // The popup theme defaults to the light AppCompat overlay, while getMainToolbarThemeResId
        // defaults to the dark action-bar overlay.
        toolbarPopupTheme =
            attributes.getResourceId(
                R.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme,
                androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light,
            )
        // Recycled before the second array is obtained, so each TypedArray is recycled exactly
        // once.
        attributes.recycle()

        // This lookup has no default style resource. Without pspdf__PdfActivityOverlayStyle in the
        // theme, the title color ends up white.
        val pdfActivityOverlayAttributes = getPdfActivityOverlayAttributes(context)
        activityTitleOverlayColor =
            getColorOrDefault(
                pdfActivityOverlayAttributes,
                context,
                R.styleable.pspdf__PdfActivityOverlay_pspdf__activityTitleOverlayColor,
                R.color.pspdf__color_white,
            )
        pdfActivityOverlayAttributes.recycle()
    }
}
