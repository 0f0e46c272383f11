package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import com.dorderio.app.model.Size
import java.io.Closeable
import java.io.File
import java.io.IOException

/** An open PDF that a PDF engine reads, renders, merges, exports and saves. */
interface DocumentSource2 : Closeable {

    /**
     * A page's trimmed [size] and, relative to it, the margins of its clip box ([clipRect]) and
     * of its media box ([mediaRect]), all in [unit].
     */
    class PageBounds(val unit: String, val size: Size, val clipRect: RectF, val mediaRect: RectF)

    val isClosed: Boolean

    /** The number of pages, or an error code when the document could not be opened. */
    suspend fun pageCount(): Int

    suspend fun canMerge(): Boolean

    suspend fun canSplit(): Boolean

    suspend fun canExportImages(): Boolean

    suspend fun canRedact(): Boolean

    suspend fun getPageSize(index: Int, unit: String): Size

    suspend fun getPageBounds(index: Int, unit: String): PageBounds

    /** One new file named [name] with the pages of this document, then those of [pdfs]. */
    suspend fun mergeDocuments(pdfs: Collection<DocumentSource2>, name: String): File?

    /** Writes the document to [outputFile], or to [externalUri] when given; null when it could not. */
    suspend fun saveDocument(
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
    ): File?

    /** Each of [pages] as a file of its own in [format]. */
    suspend fun exportPages(
        pages: IntArray,
        format: ExportFormat,
        newPassword: String?,
        setPassword: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean
    ): Array<File>?

    suspend fun renderPage(index: Int, targetWidth: Int, targetHeight: Int, renderAnnotations: Boolean, backgroundColor: Int): Bitmap?

    suspend fun saveTo(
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
    ): File? = saveDocument(
        outputFile, externalUri, newPassword, setPassword, secure, flattenAnnotations, flattenRedactions, flattenForms,
        pages, forConversion, forImport
    )

    /** Like [saveDocument], but a document that could not be written throws an [IOException]. */
    suspend fun exportTo(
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
    ): File = saveDocument(
        outputFile, externalUri, newPassword, setPassword, secure, flattenAnnotations, flattenRedactions, flattenForms,
        pages, forConversion, forImport
    ) ?: throw IOException("Could not write the PDF to $outputFile")
}

typealias Document = DocumentSource2
