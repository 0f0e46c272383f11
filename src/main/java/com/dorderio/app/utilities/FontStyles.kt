package com.dorderio.app.utilities

/** True when the font style name ("Bold Italic", "700italic", ...) is an italic one. */
fun isItalic(style: String?) = style?.contains("italic", ignoreCase = true) == true

/**
 * The CSS weight (100..900) of a font style name: a number in the name ("700", "300italic") is
 * taken as it is, else the weight word decides ("SemiBold Italic" is 600). Unknown names are 400.
 */
fun fontWeight(style: String?): Int {
    if (style == null) return 400
    style.takeWhile { it.isDigit() }.toIntOrNull()?.let { return it }

    val name = style.lowercase().replace(" ", "").replace("-", "").replace("_", "").replace("italic", "")
    return when {
        name.startsWith("thin") || name.startsWith("hairline") -> 100
        name.startsWith("extralight") || name.startsWith("ultralight") -> 200
        name.startsWith("light") -> 300
        name.startsWith("medium") -> 500
        name.startsWith("semibold") || name.startsWith("demibold") -> 600
        name.startsWith("extrabold") || name.startsWith("ultrabold") -> 800
        name.startsWith("bold") -> 700
        name.startsWith("black") || name.startsWith("heavy") -> 900
        else -> 400
    }
}

@JvmName("fontWeightOf")
fun String.fontWeight() = fontWeight(this)
