package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext

/**
 * A font family as the texts, pickers and editor read it: a [FontFamily] with its name, its styles
 * ([variants]) and the addresses of their files under the names that they use.
 */
open class TextFontFamily(familyName: String) : FontFamily(familyName) {
    /** The family's name. */
    val name: String get() = familyName

    /** The family's name as the editor shows and sets it. */
    val label: String get() = familyName

    /** The family's styles ("Regular", "Bold", ...), each with the address of its file. */
    val variants: Map<String, String> get() = styleFiles

    /** Whether the family was made from font files uploaded to a brand kit. */
    val isUploaded: Boolean get() = hasBrandKitContext()

    /** The address of each style's file, by style name. */
    fun fileUrls(): Map<String, String> = styleFiles

    /** Whether the family is one of a brand kit's fonts rather than a stock family. */
    fun isFromBrandKit() = hasBrandKitContext()

    /** A copy with the same name, brand kit, state and style files; edits to it leave this one be. */
    public override fun clone(): TextFontFamily = TextFontFamily(familyName).also {
        it.brandKitContext = brandKitContext
        it.enabled = enabled
        it.styleFiles = LinkedHashMap(styleFiles)
    }

    companion object {
        /** [family] with the names that texts use: itself when it is one already, else a copy. */
        fun of(family: FontFamily): TextFontFamily = family as? TextFontFamily ?: TextFontFamily(family.familyName).also {
            it.brandKitContext = family.brandKitContext
            it.enabled = family.enabled
            it.styleFiles = LinkedHashMap(family.styleFiles)
        }
    }
}

/** The name that a family stored on this device is found by. */
val FontFamily.localFamilyName: String get() = familyName

/** The fonts of the brand kit [context] read in this session, or null when not read yet. */
fun brandKitFonts(context: BrandKitContext): List<BrandKitFont>? =
    context.getCached(BrandKitAssetType.FONT)?.filterIsInstance<BrandKitFont>()

/** The fonts of the brand kit [context] read in this session, or null when not read yet. */
fun getBrandKitFonts(context: BrandKitContext): List<BrandKitFont>? = brandKitFonts(context)

/** The fonts of the brand kit [context] read in this session as font families, or null. */
fun brandKitFamilies(context: BrandKitContext): List<TextFontFamily>? =
    brandKitFonts(context)?.let { context.toFontFamilies(it) }

/**
 * The brand kit [fonts] as font families of this brand kit: one family per font name, its styles
 * the fonts' variants, each with its file's address.
 */
fun BrandKitContext.toFontFamilies(fonts: List<BrandKitFont>): List<TextFontFamily> {
    val families = LinkedHashMap<String, TextFontFamily>()

    for (font in fonts) {
        val family = families.getOrPut(font.name) {
            TextFontFamily(font.name).also {
                it.brandKitContext = this
                it.enabled = true
            }
        }

        font.variants.forEach { family.styleFiles[it.name] = it.url }
    }

    return families.values.toList()
}
