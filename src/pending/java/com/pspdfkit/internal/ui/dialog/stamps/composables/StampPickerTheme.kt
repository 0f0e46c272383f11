/*
 * Resolves the stamp picker's colors and accept icon from a styled attribute array. The values
 * come from the theme's stamp picker style attribute, or from the default style, and fall back to
 * built-in colors and an icon when an attribute is missing. Property initializers run in
 * declaration order, so every read from the array happens before the init block recycles it.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeColorUtils
import com.pspdfkit.internal.utilities.ViewUtils

internal class StampPickerTheme(context: Context) {

    companion object {
        private val STYLEABLE_ATTRS = R.styleable.pspdf__StampPicker
        private val DEFAULT_STYLE_ATTR = R.attr.pspdf__stampPickerStyle
        private val DEFAULT_STYLE_RES = R.style.PSPDFKit_StampPicker
    }

    /**
     * Taken from a color resource rather than from the styled attributes, so the picker style does
     * not change it.
     */
    val primaryColor = ContextCompat.getColor(context, R.color.design_default_color_primary)
    /**
     * A null AttributeSet means no layout attributes are involved, and only the style attribute
     * and the default style resource supply values.
     */
    private val array = context.theme.obtainStyledAttributes(
        null,
        STYLEABLE_ATTRS,
        DEFAULT_STYLE_ATTR,
        DEFAULT_STYLE_RES
    )
    @ColorInt
    val gridBackgroundColor =
        array.getColor(R.styleable.pspdf__StampPicker_pspdf__stamp_grid_backgroundColor, 0xFFFFFFFF.toInt())
    @ColorInt
    var textColor =
        array.getColor(
            R.styleable.pspdf__StampPicker_pspdf__textColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
        )
        private set
    @ColorInt
    val hintColor =
        array.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray))
    @ColorInt
    val acceptCustomStampIconColor =
        array.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor, 0xFFFFFFFF.toInt())
    @ColorInt
    val acceptCustomStampIconBackgroundColor =
        array.getColor(
            R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
            ThemeColorUtils.resolveThemeColor(context, R.attr.colorAccent)
        )
    /**
     * Relies on acceptCustomStampIconColor being initialized above it. If the configured drawable
     * fails to load, the default done icon is tinted instead. Otherwise the loaded drawable is
     * tinted with the same color.
     */
    val acceptCustomStampIcon: Drawable? =
        ViewUtils.loadWrappedDrawable(context, array.getResourceId(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon, R.drawable.pspdf__ic_done))
            .let {
                if (it == null) {
                    ViewUtils.loadTintedDrawable(context, R.drawable.pspdf__ic_done, acceptCustomStampIconColor)
                } else {
                    ViewUtils.tintDrawable(
                        it,
                        acceptCustomStampIconColor
                    )
                }
            }

    /**
     * Must stay after every property that reads array, because a TypedArray cannot be read after
     * it has been recycled.
     */
    init {
        array.recycle()
    }
}
