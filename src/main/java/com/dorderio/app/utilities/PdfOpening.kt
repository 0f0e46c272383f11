package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.dynamic.PdfBoxDocument
import com.dorderio.dynamic.PspdfTools
import java.io.File

/**
 * The document of [project]'s PDF while a viewer holds it open, else [pdf] opened anew with
 * [password] ([createPdf]); null when it can't be opened.
 */
suspend fun Context.openDocument(pdf: File, password: String?, project: Project?): Document? =
    project?.pdfDocument?.takeIf { !it.isClosed } ?: createPdf(pdf, password, project)

/**
 * Opens [pdf] with [password] for reading and saving: through the PDF SDK when its licence allows
 * creating PDFs, else with the app's own tools (PDFBox); null when it can't be opened.
 */
suspend fun Context.createPdf(pdf: File, password: String?, project: Project?): Document? {
    if (PspdfTools.canCreatePdf())
        with(PspdfTools) { getDocument(pdf, password.orEmpty(), true) }?.let { return it }
    val document = PdfBoxDocument(this, pdf, password.orEmpty())
    // A document that didn't open reports why through a negative page count.
    return if (document.pageCount() < 0) null.also { document.close() } else document
}

/** Whether PDFs can be worked on on this device at all (see [canOpenPdf]). */
fun isPdfSupported(): Boolean = canOpenPdf()
