package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Cache
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Size
import com.dorderio.core.base.prefs
import kotlin.math.abs

/**
 * Whether the device draws PDF pages with Pdfium (the "prefsKeyPdfiumEnabled" setting, on by
 * default) rather than PDFBox; never where Pdfium's native library can't be loaded.
 */
val pdfiumEnabled: Boolean get() = prefs().getBoolean("prefsKeyPdfiumEnabled", true) && pdfiumAvailable

/** Whether Pdfium's native library loads here (it is built for Android devices only). */
private val pdfiumAvailable: Boolean by lazy {
    try {
        System.loadLibrary("jniPdfium")
        true
    } catch (e: Throwable) {
        false
    }
}

/**
 * The [formats] whose size is this size, measured in [unit], either way up; a format matches when
 * both sides differ by less than half a point.
 */
fun Size.matchingFormats(formats: List<LayoutFormat>, unit: String): List<LayoutFormat> {
    val widthPt = width.toPx(unit).pxTo("pt")
    val heightPt = height.toPx(unit).pxTo("pt")
    return formats.filter { format ->
        val formatUnit = format.unit
        if (formatUnit == "px") return@filter false
        val w = format.width.toPx(formatUnit).pxTo("pt")
        val h = format.height.toPx(formatUnit).pxTo("pt")
        (abs(w - widthPt) < 0.5f && abs(h - heightPt) < 0.5f) || (abs(h - widthPt) < 0.5f && abs(w - heightPt) < 0.5f)
    }
}

/** Loads the lists that PDF pages are matched against (the formats); [callback] gets whether they are there. */
fun Context?.fetchCache(callback: (Boolean) -> Unit) = fetchFormats("dorderio") { loaded ->
    callback(loaded && Cache.formats.isNotEmpty())
}
