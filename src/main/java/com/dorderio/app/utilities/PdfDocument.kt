package com.dorderio.app.utilities

import android.graphics.Bitmap
import com.dorderio.app.model.Size
import java.io.Closeable
import java.io.File

/** An open PDF whose pages are measured and drawn on the device (PDFBox or Pdfium). */
interface PdfDocument : Closeable {

    /** A page's trimmed [size] and the widths of its [bleed] and [slug], in one unit. */
    class PageInfo(val size: Size, val bleed: Float, val slug: Float)

    fun countPages(): Int

    fun pageInfo(index: Int, unit: String): PageInfo

    fun pageSize(index: Int, unit: String): Size = pageInfo(index, unit).size

    /** The page at [index] drawn at [width] by [height] pixels. */
    fun renderPage(index: Int, width: Int, height: Int, renderAnnotations: Boolean): Bitmap?

    /** Writes the document, without its password, to [file]; null when it can't. */
    fun saveTo(file: File): File?
}

/** Converts [pt] points into [unit]. */
fun pointsTo(pt: Float, unit: String): Float = when (unit) {
    "pt" -> pt
    "px" -> pt.toPx("pt")
    else -> pt.toPx("pt").pxTo(unit)
}
