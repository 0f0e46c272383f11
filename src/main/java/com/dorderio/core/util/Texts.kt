package com.dorderio.core.util

import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

/** Null for null or empty text, else the text. */
fun String?.nullIfEmpty(): String? = this?.takeIf { it.isNotEmpty() }

@JvmName("nullIfEmptyOf")
fun nullIfEmpty(text: String?): String? = text.nullIfEmpty()

fun String?.takeIfNotEmpty(): String? = nullIfEmpty()

/** The number in this text, or null when it is none. */
fun String.parseNumber(): Double? = trim().toDoubleOrNull()

fun String.parseDouble(): Double? = parseNumber()

fun String.parseIntOrNull(): Int? = trim().toIntOrNull()

fun String.toIntegerOrNull(): Int? = parseIntOrNull()

fun String.toIntSafely(): Int? = parseIntOrNull()

/**
 * The whole number in this text kept within [min]..[max], or null when the text holds none. A number
 * outside the range is brought to its nearer end, or gives null when [nullIfOutside] is true.
 */
fun String.toBoundedInt(min: Int, max: Int, nullIfOutside: Boolean): Int? {
    val value = trim().toLongOrNull() ?: return null
    if (nullIfOutside && (value < min || value > max)) return null
    return value.coerceIn(min.toLong(), max.toLong()).toInt()
}

fun String.upperCased(): String = uppercase(Locale.ROOT)

val String.upperCase: String get() = uppercase(Locale.ROOT)

fun String.lowercased(): String = lowercase(Locale.ROOT)

val String.lowerCase: String get() = lowercase(Locale.ROOT)

/** "Add Logo" becomes "add logo": the key form of a name. */
fun String.lowercaseKey(): String = toKey()

/** "Add Logo" becomes "add logo", with single spaces only. */
fun CharSequence.normalizeText(): String = trim().split(Regex("\\s+")).joinToString(" ").lowercase(Locale.ROOT)

/** "add-logo" or "add logo" becomes "ADD_LOGO": the name of an enum constant. */
fun String.toEnumName(): String = trim().replace('-', '_').replace(' ', '_').uppercase(Locale.ROOT)

fun String.toConstantName(): String = toEnumName()

/** "ADD_LOGO" becomes "add_logo": the form of a resource name. */
fun String.toResourceName(): String = trim().replace('-', '_').replace(' ', '_').lowercase(Locale.ROOT)

val String.resName: String get() = toResourceName()

fun Enum<*>.lowercaseName(): String = name.lowercase(Locale.ROOT)

val Enum<*>.lowerCaseName: String get() = name.lowercase(Locale.ROOT)

/** The percent sign of [locale]. */
fun percentSymbol(locale: Locale): Char = DecimalFormatSymbols.getInstance(locale).percent

val Locale.percentSymbol: Char get() = percentSymbol(this)

/** The language and country of this locale as "en-US", or the language alone when it has no country. */
val Locale.localeCode: String get() = if (country.isEmpty()) language else "$language-$country"

/** The items of this list and of [other], each once, in that order. */
fun <T> Collection<T>.mergedWith(other: Collection<T>): List<T> = (this + other).distinct()

/** The items that stand in only one of the two collections. */
infix fun <T> Collection<T>.symmetricDifference(other: Collection<T>): Set<T> = (this - other.toSet()).toSet() + (other - this.toSet())

private val lastId = AtomicLong(System.currentTimeMillis())

/** A number given out once only while the program runs. */
fun uniqueId(): Long = lastId.incrementAndGet()
