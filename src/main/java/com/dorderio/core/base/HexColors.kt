package com.dorderio.core.base

import android.graphics.Color

/** "#RRGGBB" of this color; its alpha is dropped. */
fun Int.toHexColor(): String = colorToHex(this)

fun Int.toHex(): String = colorToHex(this)

/**
 * Reads [hex], with or without "#", as "RGB" (each digit doubled), "RRGGBB" or "AARRGGBB"; forms of
 * fewer than [minDigits] digits, and text that is no color, give null.
 */
fun parseHexColor(minDigits: Int, hex: String?): Int? {
    val value = hex?.trim()?.removePrefix("#") ?: return null
    if (value.length < minDigits || !value.all { it.isDigit() || it.uppercaseChar() in 'A'..'F' }) return null
    return when (value.length) {
        3 -> Color.parseColor("#" + value.map { "$it$it" }.joinToString(""))
        6, 8 -> Color.parseColor("#$value")
        else -> null
    }
}

fun parseColor(minDigits: Int, hex: String?): Int? = parseHexColor(minDigits, hex)

fun String.toColorInt(minDigits: Int): Int? = parseHexColor(minDigits, this)

fun String?.parseColorOrNull(): Int? = parseHexColor(3, this)

@JvmName("parseColorOrNullOf")
fun parseColorOrNull(hex: String?): Int? = parseHexColor(3, hex)
