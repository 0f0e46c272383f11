package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.ThemeColorUtils

/**
 * A class that provides theme information for content editing.
 *
 * @param context The Android Context used to access application resources.
 */
internal class ContentEditingTheme(context: Context) {
    /**
     * The color used for the text block frame in normal mode.
     */
    @ColorInt
    val textBlockFrameColor: Int

    /**
     * The color used for the edited text block frame in normal mode.
     */
    @ColorInt
    val editedTextBlockFrameColor: Int

    /**
     * The color used for the text block frame in inverted mode.
     */
    @ColorInt
    val textBlockFrameColorInverted: Int

    /**
     * The color used for the edited text block frame in inverted mode.
     */
    @ColorInt
    val editedTextBlockFrameColorInverted: Int

    init {
        // The attribute set is null, so values come only from the theme's
        // pspdf__contentEditingStyle or from PSPDFKit_ContentEditing.
        val attributes = context.theme.obtainStyledAttributes(null, R.styleable.pspdf__ContentEditing, R.attr.pspdf__contentEditingStyle, R.style.PSPDFKit_ContentEditing)
        // Both normal frame colors default to the theme's colorPrimary.
        textBlockFrameColor =
            attributes.getColor(
                R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColor,
                ThemeColorUtils.getThemeColor(context, R.attr.colorPrimary),
            )
        editedTextBlockFrameColor =
            attributes.getColor(
                R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColor,
                ThemeColorUtils.getThemeColor(context, R.attr.colorPrimary),
            )
        // The inverted defaults are derived from the normal colors, so these assignments must stay
        // after the two above.
        textBlockFrameColorInverted =
            attributes.getColor(
                R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColorInvertedMode,
                ColorUtils.invertColor(textBlockFrameColor),
            )
        editedTextBlockFrameColorInverted =
            attributes.getColor(
                R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColorInvertedMode,
                ColorUtils.invertColor(editedTextBlockFrameColor),
            )
        // Recycle only after the last read, because a recycled TypedArray must not be read again.
        attributes.recycle()
    }
}
