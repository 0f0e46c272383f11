package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * A class that provides theme information for the contextual toolbar.
 *
 * @property context The Android Context used to access application resources.
 */
internal class ContextualToolbarTheme(private val context: Context) {
    /**
     * The background color of the contextual toolbar.
     */
    @ColorInt
    val backgroundColor: Int

    /**
     * The border color of the contextual toolbar.
     */
    @ColorInt
    val borderColor: Int

    /**
     * The alternate background color of the contextual toolbar.
     */
    @ColorInt
    val alternateBackgroundColor: Int

    /**
     * The background color of the submenu in the contextual toolbar.
     */
    @ColorInt
    val submenuBackgroundColor: Int

    /**
     * The border color of the submenu in the contextual toolbar.
     */
    @ColorInt
    val submenuBorderColor: Int

    /**
     * The color of the icons in the contextual toolbar.
     */
    @ColorInt
    val iconsColor: Int

    /**
     * The color of the activated icons in the contextual toolbar.
     */
    @ColorInt
    var iconsColorActivated: Int
        private set

    init {
        // The theme is read with a safe call, and a null result takes the plain-resource branch
        // below.
        val attributes =
            context.theme?.obtainStyledAttributes(
                null,
                R.styleable.pspdf__ContextualToolbar,
                R.attr.pspdf__contextualToolbarStyle,
                R.style.PSPDFKit_ContextualToolbar,
            )
        // Every color is assigned exactly once in each branch, as the vals require.
        if (attributes != null) {
            // Background and border fall back to colorPrimaryDark and then pspdf__color_dark. The
            // submenu colors use colorPrimary and pspdf__color instead.
            backgroundColor =
                getColorWithThemeFallback(
                    attributes,
                    context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__backgroundColor,
                    androidx.appcompat.R.attr.colorPrimaryDark,
                    R.color.pspdf__color_dark,
                )
            borderColor =
                getColorWithThemeFallback(
                    attributes,
                    context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__borderColor,
                    androidx.appcompat.R.attr.colorPrimaryDark,
                    R.color.pspdf__color_dark,
                )
            submenuBackgroundColor =
                getColorWithThemeFallback(
                    attributes,
                    context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__submenuBackgroundColor,
                    androidx.appcompat.R.attr.colorPrimary,
                    R.color.pspdf__color,
                )
            submenuBorderColor =
                getColorWithThemeFallback(
                    attributes,
                    context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__submenuBorderColor,
                    androidx.appcompat.R.attr.colorPrimary,
                    R.color.pspdf__color,
                )
            // The icon colors, activated or not, consult no theme attribute and default to white.
            // An explicit style value is still honoured.
            iconsColor = getColorOrDefault(attributes, context, R.styleable.pspdf__ContextualToolbar_pspdf__iconsColor, R.color.pspdf__color_white)
            iconsColorActivated =
                getColorOrDefault(
                    attributes,
                    context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__iconsColorActivated,
                    R.color.pspdf__color_white,
                )
            // The alternate background defaults to pspdf__gray_10, with no theme lookup.
            alternateBackgroundColor =
                getColorOrDefault(
                    attributes,
                    context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__alternateBackgroundColor,
                    R.color.pspdf__gray_10,
                )
            attributes.recycle()
        } else {
            // These are the same final defaults as the styled branch, with the theme lookups
            // skipped. The border matches the background and the submenu border matches the
            // submenu background.
            backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark)
            borderColor = backgroundColor
            submenuBorderColor = ContextCompat.getColor(context, R.color.pspdf__color)
            submenuBackgroundColor = submenuBorderColor
            iconsColor = ContextCompat.getColor(context, R.color.pspdf__color_white)
            iconsColorActivated = ContextCompat.getColor(context, R.color.pspdf__color_white)
            alternateBackgroundColor = ContextCompat.getColor(context, R.color.pspdf__gray_10)
        }
    }
}
