package com.dorderio.app.utilities

/** The name of each CSS font weight, as font styles are named ("SemiBold", "Black", ...). */
private val weightNames = mapOf(
    100 to "Thin", 200 to "ExtraLight", 300 to "Light", 400 to "Regular", 500 to "Medium",
    600 to "SemiBold", 700 to "Bold", 800 to "ExtraBold", 900 to "Black"
)

/** A style key of the online font list: "regular", "italic", "700", "300italic", ... */
private val variantKeyPattern = Regex("^(\\d{3})?(regular|italic)?$")

/**
 * The style name of this font style: a key of the online font list ("700italic") becomes the
 * name that the brand kit uses ("Bold Italic"); a name stays as it is. With [compact] the words
 * are written together, as in font file names ("BoldItalic").
 */
fun String.toVariantName(compact: Boolean): String {
    val name = if (isNotEmpty() && variantKeyPattern.matches(this)) {
        val weight = fontWeight(this)
        val weightName = weightNames[weight] ?: weight.toString()
        when {
            !isItalic(this) -> weightName
            weight == 400 -> "Italic"
            else -> "$weightName Italic"
        }
    } else this

    return if (compact) name.replace(" ", "") else name
}

/** The style name of this font style, as the placeholder setup names [toVariantName]. */
fun String.toVariantKey(compact: Boolean): String = toVariantName(compact)

/** This font style as the user reads it, each word apart ("Semi Bold Italic"). */
fun String.toReadableVariant(): String = toVariantName(false).replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")

/**
 * The family and the style of a font file, read from its name: "OpenSans-BoldItalic.ttf" gives
 * "OpenSans" and "Bold Italic"; a name without a hyphen is the family's regular style.
 */
fun String.toFontFamilyAndVariant(): Pair<String, String> {
    val name = substringAfterLast('/').substringBeforeLast('.')

    if (!name.contains('-')) return name to "Regular"

    val variant = name.substringAfterLast('-').replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")
    return name.substringBeforeLast('-') to variant
}

/**
 * The family and the style of the uploaded font file that this file key (a path) names; an
 * upload's extras (a Bundle) name the file under "fileName".
 */
fun Any.parseFileKey(): Pair<String, String> =
    ((this as? android.os.Bundle)?.getString("fileName") ?: toString()).toFontFamilyAndVariant()
