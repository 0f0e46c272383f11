package com.pspdfkit.internal.views.page.handler.styling

import android.content.Context
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Helper class to handle temporary annotations' style in page handlers.
 */
class HelperLineStyle(private val context: Context) {

    /**
     * Returns color for helper line, like the one from shape drawing.
     */
    val helperLineColor = context.theme?.obtainStyledAttributes(
        null,
        R.styleable.pspdf__HelperLine,
        R.attr.pspdf__helperLineStyle,
        R.style.PSPDFKit_HelperLine
    )
        ?.let { attributes ->
            val color = attributes.getColor(
                R.styleable.pspdf__HelperLine_pspdf__helperLineColor,
                ContextCompat.getColor(context, R.color.pspdf__red)
            )
            attributes.recycle()
            color
        } ?: ContextCompat.getColor(context, R.color.pspdf__red)
}
