/*
 * Wraps a PDF file opened with PDFBox as a DocumentSource2. The constructor loads the file once
 * and keeps the PDDocument for all later calls. If the password is wrong or the file is an XFA
 * form, the document stays null and a negative code is kept, which pageCount reports. Page queries
 * start in PDF points and convert on request. close releases both the document and the weakly held
 * context.
 */
package com.dorderio.dynamic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import com.dorderio.app.utilities.PdfSaver
import com.dorderio.app.model.Size
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.DocumentSource2
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.pxTo
import com.dorderio.app.utilities.toPx
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.multipdf.Splitter
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

class PdfBoxDocument(context: Context, private val pdf: File, password: String) : DocumentSource2 {

    /**
     * Held weakly; once close or garbage collection clears it, the methods that need a context
     * return null instead of writing.
     */
    private val contextRef = WeakReference(context)
    /**
     * Null when loading was refused; getPageSize, getPageBounds and mergeDocuments then throw on
     * their non-null assertions.
     */
    private val document: PDDocument?
    private var errorCode = 0

    init {
        // Only InvalidPasswordException is caught here; any other load error escapes the
        // constructor.
        document = try {
            // PDFBox reads its bundled resources through this asset manager
            PDFBoxResourceLoader.init(context.applicationContext)

            // A file is treated as XFA only when the producer contains the Adobe forms text and
            // the creator starts with "Designer ", both ignoring case; either alone passes.
            PDDocument.load(pdf, password).let { newDocument ->
                // Reject XFA forms
                if (newDocument.documentInformation?.producer?.contains("Adobe Experience Manager forms", true) == true &&
                    newDocument.documentInformation?.creator?.startsWith("Designer ", true) == true
                ) {
                    Analytics.track("XFA PDF rejected")
                    // -3 marks an XFA rejection and -1 a wrong password; the rejected document is
                    // closed before null is kept.
                    errorCode = -3
                    newDocument.close()
                    null
                } else
                    newDocument
            }
        } catch (e: InvalidPasswordException) {
            logException(e)
            errorCode = -1
            null
        }
    }

    override var isClosed: Boolean = false

    /**
     * Yields errorCode when there is no document or numberOfPages throws, e.g. -1 after a wrong
     * password, or 0 for a loaded file whose count failed; cancellation is rethrown.
     */
    override suspend fun pageCount(): Int =
        try {
            document?.numberOfPages
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        } ?: errorCode

    override suspend fun canMerge(): Boolean = false

    override suspend fun canSplit(): Boolean = false

    override suspend fun canExportImages(): Boolean = false

    override suspend fun canRedact(): Boolean = false

    override suspend fun getPageSize(index: Int, unit: String): Size {
        // index is zero-based as in PDFBox; "pt" returns the media box as is, e.g. Size(612, 792),
        // "px" converts once, and any other unit goes through px.
        val pdPage = document!!.getPage(index)!!
        val mediaBox = pdPage.mediaBox

        return if (unit == "pt")
            Size(mediaBox.width, mediaBox.height)
        else {
            // Always convert from pt
            val wPt = mediaBox.width.toPx("pt")
            val hPt = mediaBox.height.toPx("pt")

            if (unit == "px")
                Size(wPt, hPt)
            else
                Size(wPt.pxTo(unit), hPt.pxTo(unit))
        }
    }

    override suspend fun getPageBounds(index: Int, unit: String): DocumentSource2.PageBounds {
        val pdPage = document!!.getPage(index)!!
        val mediaBox = pdPage.mediaBox
        // The trim box serves as the crop box and the bleed box as the clip box, each falling back
        // to the media box; a failed bleed box read is logged at debug level.
        val cropBox = pdPage.trimBox ?: mediaBox
        val clipBox = try {
            pdPage.bleedBox ?: mediaBox
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            log(Log.DEBUG, e)
            mediaBox
        }

        // Each RectF holds the trim box's insets from an outer box, with top taken from
        // upper-right Y because PDF Y grows upward: media 0,0,612,792 and trim 9,9,603,783 give
        // size 594 x 774 and insets of 9 on every side.
        return DocumentSource2.PageBounds(
            unit,
            Size(cropBox.width, cropBox.height),
            RectF(cropBox.lowerLeftX - clipBox.lowerLeftX, clipBox.upperRightY - cropBox.upperRightY, clipBox.upperRightX - cropBox.upperRightX, cropBox.lowerLeftY - clipBox.lowerLeftY),
            RectF(cropBox.lowerLeftX - mediaBox.lowerLeftX, mediaBox.upperRightY - cropBox.upperRightY, mediaBox.upperRightX - cropBox.upperRightX, cropBox.lowerLeftY - mediaBox.lowerLeftY)
        ).apply {
            // Converted in place, first pt to px and then px to the target unit, as in
            // getPageSize.
            if (unit != "pt") {
                size.apply {
                    width = width.toPx("pt")
                    height = height.toPx("pt")
                }

                clipRect.apply {
                    left = left.toPx("pt")
                    top = top.toPx("pt")
                    right = right.toPx("pt")
                    bottom = bottom.toPx("pt")
                }

                mediaRect.apply {
                    left = left.toPx("pt")
                    top = top.toPx("pt")
                    right = right.toPx("pt")
                    bottom = bottom.toPx("pt")
                }

                if (unit != "px") {
                    size.apply {
                        width = width.pxTo(unit)
                        height = height.pxTo(unit)
                    }

                    clipRect.apply {
                        left = left.pxTo(unit)
                        top = top.pxTo(unit)
                        right = right.pxTo(unit)
                        bottom = bottom.pxTo(unit)
                    }

                    mediaRect.apply {
                        left = left.pxTo(unit)
                        top = top.pxTo(unit)
                        right = right.pxTo(unit)
                        bottom = bottom.pxTo(unit)
                    }
                }
            }
        }
    }

    override suspend fun mergeDocuments(pdfs: Collection<DocumentSource2>, name: String): File? {
        // use closes the output document on every exit, including the early null returns.
        PDDocument().use { out ->

        val all = pdfs.toMutableList().apply {
            add(0, this@PdfBoxDocument)
        }

        // This document's pages come first, then each source's in collection order; every source
        // must be a PdfBoxDocument with a loaded document, or the cast or assertion throws.
        all.forEach { pdf ->
            (pdf as PdfBoxDocument).document!!.pages.forEach {
                out.addPage(it)
            }
        }

        // With a Uri the PDF goes through the content resolver stream, otherwise into the file;
        // outFile is returned in both cases.
        val (outFile, uri) = Format.PDF.prepareOutput(contextRef.get() ?: return null, name)

        if (uri != null) {
            out.save(contextRef.get()?.contentResolver?.openOutputStream(uri) ?: return null)
        } else {
            out.save(outFile)
        }

        // Sources are closed only after saving, since their pages went into out; this document
        // stays open.
        pdfs.forEach { it.close() }

        return outFile
        }
    }

    override suspend fun saveDocument(
        outputFile: File,
        externalUri: Uri?,
        newPassword: String?,
        setPassword: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray?,
        forConversion: Boolean,
        forImport: Boolean
    ): File? {
        val doc = document ?: return null

        // A password that is set (or kept, to secure the copy) protects the saved PDF; otherwise its security goes.
        val password = newPassword?.takeIf { (setPassword || secure) && it.isNotEmpty() }
        // With no password, any encryption carried over from loading is removed on save.
        doc.isAllSecurityToBeRemoved = password == null
        if (password != null) doc.protect(StandardProtectionPolicy(password, password, AccessPermission()))

        return if (externalUri != null) {
            val context = contextRef.get() ?: return null
            // The copy is written in the cache first, as the Uri may stand for outputFile itself.
            val pdfWithoutPassword = File(File(context.cacheDir, "pdf_saver").apply { mkdirs() }, outputFile.name)
            doc.save(pdfWithoutPassword)
            val written = saveWithPdfSaver(PdfSaver(context), pdfWithoutPassword, externalUri)
            pdfWithoutPassword.delete()
            // A null result from the saver fails the whole save; the cache copy is already
            // deleted.
            if (written == null) return null
            outputFile
        } else {
            doc.save(outputFile)
            outputFile
        }
    }

    override suspend fun exportPages(
        pages: IntArray,
        format: ExportFormat,
        newPassword: String?,
        setPassword: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean
    ): Array<File>? {
        val name = pdf.nameWithoutExtension

        return ArrayList<File>().apply {
            // The default Splitter yields one single-page document per page, so out[pageIndex] is
            // zero-based; file names add 1, so index 0 of report.pdf becomes report_1.
            val out = Splitter().split(document)

            pages.forEach { pageIndex ->
                val page = out[pageIndex]

                // DOC and SMALL_PDF are written as plain PDF; any other format must match a Format
                // constant by name, or valueOf throws.
                val outFormat = when (format) {
                    ExportFormat.DOC, ExportFormat.SMALL_PDF -> Format.PDF
                    else -> Format.valueOf(format.name)
                }

                val (outFile, uri) = outFormat.prepareOutput(contextRef.get() ?: return null, "${name}_${pageIndex + 1}")

                when (format) {
                    ExportFormat.JPG, ExportFormat.PNG -> throw UnsupportedOperationException()
                    else -> {
                        if (uri != null) {
                            page.save(contextRef.get()?.contentResolver?.openOutputStream(uri) ?: return null)
                        } else {
                            page.save(outFile)
                        }
                    }
                }

                page.close()
                add(outFile)
            }

            out.forEach {
                it.close()
            }
        }.toTypedArray()
    }

    override suspend fun renderPage(index: Int, targetWidth: Int, targetHeight: Int, renderAnnotations: Boolean, backgroundColor: Int): Bitmap? {
        throw UnsupportedOperationException()
    }

    /**
     * Later calls that need a context return null once it is cleared here.
     */
    override fun close() {
        document?.close()
        isClosed = true

        contextRef.clear()
    }
}
