package com.dorderio.core.base

import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date

/** The string [res] of the program's resources. */
fun stringOf(@StringRes res: Int): String = getString(res)

fun resString(@StringRes res: Int): String = getString(res)

fun stringRes(@StringRes res: Int): String = getString(res)

fun resourceString(@StringRes res: Int): String = getString(res)

fun stringResource(@StringRes res: Int): String = getString(res)

fun stringFor(@StringRes res: Int): String = getString(res)

/** The string [res] in the language that the user picked for the program. */
fun localizedString(@StringRes res: Int): String = getString(res)

fun Int.res2String(): String = getString(this)

fun Int.toDs(): String = getString(this)

/** The string [res] with [args] filled into its placeholders. */
fun resFormat(@StringRes res: Int, vararg args: Any?): String = formatString(res, *args)

fun resFormattedString(@StringRes res: Int, vararg args: Any?): String = formatString(res, *args)

fun Int.res2FormattedString(vararg args: Any?): String = com.dorderio.core.base.formatString(this, *args)

fun Int.toDsFormat(vararg args: Any?): String = com.dorderio.core.base.formatString(this, *args)

/** The plural [res] for [count], with [count] filled in. */
fun pluralString(@PluralsRes res: Int, count: Int): String = appContext.resources.getQuantityString(res, count, count)

fun resPlurals(@PluralsRes res: Int, count: Int): String = pluralString(res, count)

fun resPlural(@PluralsRes res: Int, count: Int): String = pluralString(res, count)

fun quantityString(@PluralsRes res: Int, count: Int): String = pluralString(res, count)

fun quantityResourceString(@PluralsRes res: Int, count: Int): String = pluralString(res, count)

/** [number] in the digits and separators of the program's locale. */
fun localizedNumber(number: Number): String = NumberFormat.getInstance(appLocale).format(number)

val Int.localized: String get() = localizedNumber(this)

/** This time in milliseconds as a date and time in the program's locale. */
val Long.localized: String get() = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, appLocale).format(Date(this))

fun resInteger(@IntegerRes res: Int): Int = appContext.resources.getInteger(res)

/** The id of the resource [name] of [type] in the program's package, or 0 when there is none. */
fun resId(name: String, type: String): Int = resourceId(name, type)

/** The plural [res] for [count], with [count] and then [args] filled into its text. */
fun pluralString(@PluralsRes res: Int, count: Int, vararg args: Any): String =
    appContext.resources.getQuantityString(res, count, count, *args)
