/*
 * Opens the file with PDFBox when constructed and answers page counts, page sizes, bitmaps and
 * saves from that one loaded document until close.
 */
package com.dorderio.dynamic

import android.content.Context
import android.graphics.Bitmap
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.PdfDocument
import com.dorderio.app.utilities.pointsTo
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File

/** A PDF read and drawn with PDFBox, on any device. */
class DefaultPdfDocument(context: Context, file: File, password: String) : PdfDocument {

    /**
     * PDFBox's resources are initialised before the file is loaded; the password unlocks an
     * encrypted file.
     */
    private val document: PDDocument = PDFBoxResourceLoader.init(context.applicationContext).let {
        PDDocument.load(file, password)
    }

    override fun countPages(): Int = document.numberOfPages

    override fun pageInfo(index: Int, unit: String): PdfDocument.PageInfo {
        val page = document.getPage(index)
        val trim = page.trimBox
        val bleed = page.bleedBox
        val media = page.mediaBox
        // The size is the trim box; the two offsets are the left gaps from bleed to trim and from
        // media box to bleed, converted from points into unit.
        return PdfDocument.PageInfo(
            Size(pointsTo(trim.width, unit), pointsTo(trim.height, unit)),
            pointsTo(trim.lowerLeftX - bleed.lowerLeftX, unit),
            pointsTo(bleed.lowerLeftX - media.lowerLeftX, unit)
        )
    }

    override fun renderPage(index: Int, width: Int, height: Int, renderAnnotations: Boolean): Bitmap? {
        val pageWidth = document.getPage(index).cropBox.width
        val renderer = PDFRenderer(document).apply { if (!renderAnnotations) setAnnotationsFilter { false } }
        // The scale is the target width over the crop box width: 1224 px on a 612-point page gives
        // 2.
        val image = renderer.renderImage(index, width / pageWidth)
        // The height can still differ, so the image is stretched to the exact size and the
        // original is freed when a new bitmap was made.
        return if (image.width == width && image.height == height) image
        else Bitmap.createScaledBitmap(image, width, height, true).also { if (it !== image) image.recycle() }
    }

    override fun saveTo(file: File): File? {
        // Saving with security removed writes a copy that opens without the password.
        document.isAllSecurityToBeRemoved = true
        document.save(file)
        return file
    }

    override fun close() = document.close()
}
