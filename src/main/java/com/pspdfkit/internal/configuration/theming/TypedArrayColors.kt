package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat

/**
 * Gets the color value from a TypedArray or returns a color from a theme attribute as a fallback.
 * If the theme attribute can't be resolved either, the default color resource is used.
 *
 * @param typedArray The TypedArray from which to get the color value.
 * @param context The context to resolve theme attributes.
 * @param styleAttribute The style attribute to fetch the color from.
 * @param defaultThemeAttribute The default theme attribute to use as a fallback.
 * @param defaultColor The default color resource to use as a fallback.
 * @return The fetched or fallback color value as an ARGB color.
 */
internal fun getColorWithThemeFallback(
    typedArray: TypedArray,
    context: Context,
    @StyleableRes styleAttribute: Int,
    @AttrRes defaultThemeAttribute: Int,
    @ColorRes defaultColor: Int,
): Int {
    // The type check matters as well as hasValue. A value of some other type falls through to the
    // theme fallback instead of being read as a color.
    return if (typedArray.hasValue(styleAttribute) && isColorValue(typedArray, styleAttribute)) {
        typedArray.getColor(styleAttribute, 0)
    } else {
        val value = TypedValue()
        // With resolveRefs true, references are followed, so value.data holds the final value. The
        // call returns false when the theme does not define the attribute.
        if (context.theme.resolveAttribute(defaultThemeAttribute, value, true)) {
            value.data
        } else {
            // Last resort: a fixed library color, used when neither the style nor the theme
            // supplies one.
            ContextCompat.getColor(context, defaultColor)
        }
    }
}

/**
 * Gets the color value from a TypedArray or returns a default color if the TypedArray value is not set.
 *
 * @param typedArray The TypedArray from which to get the color value.
 * @param context The context to resolve the default color value.
 * @param styleAttribute The style attribute to fetch the color from.
 * @param defaultColor The default color resource to use as a fallback.
 * @return The fetched or default color value as an ARGB color.
 */
internal fun getColorOrDefault(
    typedArray: TypedArray,
    context: Context,
    @StyleableRes styleAttribute: Int,
    @ColorRes defaultColor: Int,
): Int {
    // Unlike getColorWithThemeFallback, no theme attribute is consulted. An unset or non-color
    // value goes straight to the resource default.
    return if (typedArray.hasValue(styleAttribute) && isColorValue(typedArray, styleAttribute)) {
        typedArray.getColor(styleAttribute, 0)
    } else {
        ContextCompat.getColor(context, defaultColor)
    }
}

/**
 * Checks if the value in the TypedArray at the given style attribute can be read as a color.
 * A TypedValue with a type of `TYPE_NULL`, any integer type (`TYPE_FIRST_INT` to `TYPE_LAST_INT`),
 * or `TYPE_STRING` is considered a color value.
 *
 * @param typedArray The TypedArray from which to get the color value.
 * @param styleAttribute The style attribute to fetch the value from.
 * @return True if the value can be read as a color, false otherwise.
 */
internal fun isColorValue(typedArray: TypedArray, @StyleableRes styleAttribute: Int): Boolean {
    val value = TypedValue()
    // getValue returns false for an attribute with no data, so an unset attribute never counts as
    // a color.
    if (typedArray.getValue(styleAttribute, value)) {
        // The integer range covers color literals such as #AARRGGBB. TYPE_STRING covers a color
        // state list file, which getColor reduces to its default color.
        return value.type == TypedValue.TYPE_NULL ||
            value.type >= TypedValue.TYPE_FIRST_INT &&
            value.type <= TypedValue.TYPE_LAST_INT ||
            value.type == TypedValue.TYPE_STRING
    }
    return false
}
