package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Provides theming capabilities for measurement tools.
 *
 * @param context A [Context] used to access theming attributes.
 */
internal class MeasurementToolTheme(private val context: Context) {
    /**
     * An instance of [TypedArray] that provides access to the styled attributes related to measurement tool theming.
     */
    private val attributes: TypedArray =
        context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__MeasurementTool,
            R.attr.pspdf__measurementToolsStyle,
            R.style.PSPDFKit_MeasurementTools,
        )

    /**
     * @return the color of the measurement value popup background.
     */
    @ColorInt
    val measurementValuePopupBackgroundColor: Int =
        attributes.getColor(
            R.styleable.pspdf__MeasurementTool_pspdf__measurementValuePopupBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__measurement_popup_value_background),
        )

    /**
     * @return the background color of the scale list item.
     */
    @ColorInt
    val scaleListItemBackgroundColor: Int =
        attributes.getColor(
            R.styleable.pspdf__MeasurementTool_pspdf__scaleListItemBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )

    /**
     * @return the color of the checkmark on a scale list item when it's selected.
     */
    @ColorInt
    val scaleListItemCheckColor: Int =
        attributes.getColor(
            R.styleable.pspdf__MeasurementTool_pspdf__scaleListItemCheckColor,
            ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
        )

    init {
        attributes.recycle()
    }
}
