package com.dorderio.core.base

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/** The string [id] of the program's resources, with [args] filled into its placeholders. */
fun getString(@StringRes id: Int, vararg args: Any?): String =
    if (args.isEmpty()) appContext.getString(id) else appContext.getString(id, *args)

@JvmName("getStringOfRes")
fun Int.getString(vararg args: Any?): String = com.dorderio.core.base.getString(this, *args)

fun formatString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)

@JvmName("formatStringOfRes")
fun Int.formatString(vararg args: Any?): String = com.dorderio.core.base.formatString(this, *args)

fun formattedString(@StringRes id: Int, vararg args: Any?) = formatString(id, *args)

fun formatStringOf(@StringRes id: Int, vararg args: Any?) = formatString(id, *args)

fun formatRes(@StringRes id: Int, vararg args: Any?) = formatString(id, *args)

fun format(@StringRes id: Int, vararg args: Any?) = formatString(id, *args)

fun formattedResourceString(@StringRes id: Int, vararg args: Any?) = formatString(id, *args)

fun getFormattedString(@StringRes id: Int, vararg args: Any?) = formatString(id, *args)

fun Context.getStringFormatted(@StringRes id: Int, vararg args: Any?): String = getString(id, *args)

fun Fragment.getStringFormatted(@StringRes id: Int, vararg args: Any?): String = requireContext().getStringFormatted(id, *args)

fun getStringResource(@StringRes id: Int): String = appContext.getString(id)

/** Reads [html] into styled text. */
@Suppress("DEPRECATION")
fun fromHtml(html: String?): Spanned =
    if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(html.orEmpty(), Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(html.orEmpty())

/** The locale of the program's resources. */
val appLocale: Locale
    get() = appContext.resources.configuration.locales.get(0) ?: Locale.getDefault()

fun currentLocale(): Locale = appLocale

fun decimalSymbols(): DecimalFormatSymbols = DecimalFormatSymbols.getInstance(appLocale)

/** The number in the digits of the program's locale. */
val Int.formatted: String get() = NumberFormat.getIntegerInstance(appLocale).format(this)

/** The number rounded to a whole one, in the digits of the program's locale. */
val Float.formatted: String get() = roundToInt().formatted

fun formatInteger(value: Int): String = value.formatted

/** [value] with up to two decimals, in the program's locale. */
fun formatDecimal(value: Double): String = DecimalFormat("0.##", decimalSymbols()).format(value)
