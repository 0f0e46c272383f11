/*
 * Wraps PdfProcessor for two one-shot jobs. Each job opens a source document, builds a single
 * PdfProcessorTask, writes the result to a PDF in the app's files directory and returns a file Uri
 * pointing to it. Neither function keeps state between calls. Failures while loading or processing
 * reach the caller as exceptions.
 */
package com.pspdfkit.internal.document.processor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import androidx.core.net.toUri
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.document.processor.PagePdf
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import java.io.File
import java.io.IOException

/**
 * Provides a convenient abstraction over [PdfProcessor] and utility functions for manipulating
 * PDF documents.
 */
object PdfDocumentProcessor {

    @Throws(IOException::class)
    fun exportComparisonDocument(context: Context, comparisonDocument: ComparisonDocument, outputFileName: String): Uri {
        // A .pdf suffix is always appended to the output name, so "diff" writes diff.pdf, while
        // "diff.pdf" would write diff.pdf.pdf.
        val outputFile = File(context.filesDir, "${outputFileName}.pdf")

        val pdfDocument = PdfDocumentLoader.openDocument(context, comparisonDocument.documentSource)
        // The stroke color change applies only to the comparison document's own page index, using
        // its line color.
        val task = PdfProcessorTask
            .fromDocument(pdfDocument)
            .changeStrokeColorOnPage(comparisonDocument.pageIndex, comparisonDocument.lineColor)

        PdfProcessor.processDocument(task, outputFile)
        return outputFile.toUri()
    }

    @Throws(IOException::class)
    fun mergePageIntoDocument(
        context: Context,
        oldDocumentUri: Uri,
        oldPageIndex: Int,
        newDocumentUri: Uri,
        newPageIndex: Int,
        outputFileName: String,
        transformationMatrix: Matrix,
        blendMode: BlendMode
    ): Uri {
        val outputFile = File(context.filesDir, "${outputFileName}.pdf")

        val pdfDocument = PdfDocumentLoader.openDocument(context, oldDocumentUri)
        // The page from the second document is wrapped together with its transformation matrix,
        // then merged onto oldPageIndex of the first document using the given blend mode.
        val pagePdf = PagePdf(context, newDocumentUri, newPageIndex, transformationMatrix)
        val task = PdfProcessorTask
            .fromDocument(pdfDocument)
            .mergePage(pagePdf, oldPageIndex, blendMode)
        PdfProcessor.processDocument(task, outputFile)

        return outputFile.toUri()
    }
}
