package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.utilities.threading.justOrEmpty
import io.reactivex.rxjava3.core.Maybe
import java.io.File

internal fun getFontStyleFromFile(file: File): String {
    return getStyleFromBaseName(file)
}

internal fun getFontFamilyFromFile(file: File): String {
    return getBaseFileName(file)
}

private fun getStyleFromBaseName(fontFile: File): String {
    // The style is the text after the last hyphen, so "Roboto-Bold.ttf" gives "Bold". A name
    // without a hyphen returns the whole base name.
    return getBaseFileName(fontFile).substringAfterLast("-")
}

private fun getBaseFileName(fontFile: File): String {
    return fontFile.nameWithoutExtension
}

private fun loadTypefaceFromFile(file: File): Typeface {
    return Typeface.createFromFile(file)
}

/**
 * Returns the Free Text Annotation's font if the typeface was found, otherwise provides the default typeface.
 * In case the font file matching the annotation's font name is used, the typeface is loaded from that
 * file on a background scheduler.
 */
internal fun FontRepository.getFreeTextTypeface(maybeAnnotation: FreeTextAnnotation?): Maybe<Typeface> {
    val defaultTypeface = defaultFont.flatMapMaybe { it.defaultTypeface.justOrEmpty() }
    if (maybeAnnotation == null) {
        return defaultTypeface
    }
    // Get the font via Free Text Annotation's font name.
    val fontName = maybeAnnotation.fontName ?: return defaultTypeface
    val font = getFontByName(fontName) ?: return defaultTypeface
    // The font found can have a different name, so only a file whose base name matches exactly is
    // used.
    if (font.name != fontName) {
        // Check if the font has a file with a base name equal to the annotation's font name.
        val file = font.fontFiles.firstOrNull { getBaseFileName(it) == maybeAnnotation.fontName }
            ?: return defaultTypeface
        // The file is read only on subscription, on the registry scheduler rather than the
        // caller's thread.
        return Maybe.fromCallable {
            loadTypefaceFromFile(file)
        }.subscribeOn(PdfFeatureRegistry.instance().scheduler(5))
    }
    // A font without its own typeface falls back to the repository default.
    return font.defaultTypeface.justOrEmpty().switchIfEmpty(defaultTypeface)
}
