/*
 * Wraps a PDF opened through the PSPDFKit SDK as a DocumentSource2, answering page sizes,
 * licence-gated capabilities, saving and rendering, and keeps per-host state in its companion.
 * render opens a project's file, stores the document in a weak map keyed by the PagerHost, closes
 * whatever document that host had before, and places a PdfFragment in the host's container.
 * goToPage, withDocument and isDocumentDirty look the host up in that map, so before render has
 * stored a document they do nothing or answer false. Other helpers copy files into the app's PDF
 * folder, share a project's PDF, and write password-protected copies through PDFBox.
 */
package com.dorderio.dynamic

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.DocumentSource2
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.pdfFolder
import com.dorderio.app.utilities.pxTo
import com.dorderio.app.utilities.toPx
import com.dorderio.core.base.PagerHost
import androidx.core.content.FileProvider
import com.dorderio.core.util.logException
import com.pspdfkit.LicenseFeature
import com.pspdfkit.PSPDFKit
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.ui.PdfFragment
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.util.EnumSet
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

/** A PDF opened through the PDF SDK, which it reads and saves (a licensed SDK only). */
class PspdfDocument(
    private val context: Context,
    private val pdf: File,
    val name: String,
    val unprotected: Boolean,
    val document: PdfDocument
) : DocumentSource2 {

    /** Opens [pdf] with [password] through the SDK; fails while the SDK isn't licensed. */
    constructor(context: Context, pdf: File, password: String) :
        this(context, pdf, pdf.nameWithoutExtension, password.isEmpty(), PdfDocumentLoader.openDocument(context, Uri.fromFile(pdf), password))

    /**
     * close() does nothing but set this flag, and withDocument skips its callback once it is true.
     */
    override var isClosed: Boolean = false

    override suspend fun pageCount(): Int = document.pageCount

    /**
     * Merging depends on the licence including DOCUMENT_EDITING; canSplit reuses this same answer.
     */
    override suspend fun canMerge(): Boolean = PSPDFKit.getLicenseFeatures().contains(LicenseFeature.DOCUMENT_EDITING)

    override suspend fun canSplit(): Boolean = canMerge()

    override suspend fun canExportImages(): Boolean = false

    override suspend fun canRedact(): Boolean = PSPDFKit.getLicenseFeatures().contains(LicenseFeature.REDACTION)

    override suspend fun getPageSize(index: Int, unit: String): Size {
        val size = document.getPageSize(index)
        // The SDK reports sizes in points, so "pt" passes straight through; any other unit goes
        // from points to pixels with toPx("pt") and then from pixels to the unit with pxTo.
        return if (unit == "pt") Size(size.width, size.height)
        else Size(size.width.toPx("pt").pxTo(unit), size.height.toPx("pt").pxTo(unit))
    }

    /**
     * Only the size carries information here; both rectangles are left empty, all zero.
     */
    override suspend fun getPageBounds(index: Int, unit: String): DocumentSource2.PageBounds =
        DocumentSource2.PageBounds(unit, getPageSize(index, unit), RectF(), RectF())

    override suspend fun mergeDocuments(pdfs: Collection<DocumentSource2>, name: String): File? = null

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
        // newPassword reaches the save options only when setPassword is true; otherwise null is
        // passed.
        document.saveAs(outputFile.path, DocumentSaveOptions(if (setPassword) newPassword else null))
        if (externalUri != null)
            // When a content URI is given, the saved file is also streamed to it; if the resolver
            // returns no stream, the method returns null even though outputFile was already
            // written.
            context.contentResolver.openOutputStream(externalUri)?.use { out -> outputFile.inputStream().use { it.copyTo(out) } } ?: return null
        return outputFile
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
    ): Array<File>? = null

    /**
     * The SDK renders the page at exactly targetWidth by targetHeight.
     */
    override suspend fun renderPage(index: Int, targetWidth: Int, targetHeight: Int, renderAnnotations: Boolean, backgroundColor: Int): Bitmap? =
        document.renderPageToBitmap(context, index, targetWidth, targetHeight)

    /** Whether the document was changed since it was opened or saved. */
    val isDirty: Boolean get() = document.wasModified()

    override fun close() {
        isClosed = true
    }

    companion object {
        /**
         * RxJava error consumer that forwards every throwable it receives to logException.
         */
        object ErrorLogger : Consumer<Throwable> {
            override fun accept(t: Throwable) = logError(t)

            private fun logError(t: Throwable) {
                logException(t)
            }
        }

        /** Annotations that flattening leaves alone: form fields are flattened as forms. */
        private val nonFlattenableTypes: EnumSet<AnnotationType> = EnumSet.of(AnnotationType.WIDGET)

        /** The document that each host shows, with the page it is on. */
        private val shown = WeakHashMap<PagerHost, PspdfDocument>()

        /** The page that each host's document is on. */
        private val pages = WeakHashMap<PagerHost, Int>()

        /**
         * Each time the fragment's lifecycle reaches RESUMED, the block runs again: it reports
         * true to callback for the coordinator and then cancels whatever job callbackJob holds.
         * repeatOnLifecycle suspends until the lifecycle is destroyed, so this call stays
         * suspended that long.
         */
        private suspend fun observeRendering(fragment: PdfFragment, callback: (PspdfCoordinator, Boolean) -> Unit, coordinator: PspdfCoordinator, callbackJob: Ref.ObjectRef<Job?>) {
            fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                callback(coordinator, true)
                callbackJob.element?.cancel()
            }
        }

        private suspend fun securePdf(
            context: Context,
            sourceFile: File,
            password: String,
            outputFile: File,
            externalUri: Uri
        ) {
            // PDFBox on Android needs its resources initialised before a document can be loaded.
            PDFBoxResourceLoader.init(context)

            // If sourceFile is encrypted, password must be the one that unlocks it.
            val doc = PDDocument.load(sourceFile, password)

            // An encrypted source is written while holding PspdfTools.mutex; an unencrypted one is
            // written without taking the lock.
            if (doc.isEncrypted) {
                PspdfTools.mutex.withLock {
                    writeSecured(doc, context, outputFile, externalUri, password)
                }
            } else {
                writeSecured(doc, context, outputFile, externalUri, password)
            }
        }

        /** Writes [doc] protected by [password] to [outputFile] and to [externalUri]. */
        private fun writeSecured(doc: PDDocument, context: Context, outputFile: File, externalUri: Uri, password: String) {
            // use closes doc after saving, so doc can't be used after this call; owner and user
            // password are both set to password, with default AccessPermission.
            doc.use {
                it.protect(StandardProtectionPolicy(password, password, AccessPermission()))
                it.save(outputFile)
            }
            // This copy runs after doc is closed, and it is skipped silently when no output stream
            // can be opened.
            context.contentResolver.openOutputStream(externalUri)?.use { out -> outputFile.inputStream().use { it.copyTo(out) } }
        }

        /** Shows [project]'s PDF in [host] through the SDK (a licensed SDK only). */
        fun render(
            host: PagerHost, project: Project, documentDirty: Boolean, container: Int,
            toolbarCoordinatorId: Int, inspectorCoordinatorId: Int, formEditingId: Int,
            searchId: Int, outlineId: Int, pagesId: Int, audioId: Int
        ) {
            // The SDK must be initialised before a document is opened below.
            PSPDFKit.ensureInitialized()
            // Without an activity from either the toolbar activity or the host's fragment, render
            // returns before opening anything.
            val context = host.toolbarActivity ?: host.fragment?.activity ?: return
            // localPath wins unless it is empty: with localPath "" and filePath "a.pdf", a.pdf is
            // opened.
            val document = PspdfDocument(context, File(project.localPath.ifEmpty { project.filePath }), project.password)
            // put returns the host's previous document, which is closed, so only the newest one
            // for this host stays marked open.
            shown.put(host, document)?.close()
            project.pdfDocument = document
            // The SDK's fragment shows the document in the container; its coordinator offers what can be done with it.
            val fragment = PdfFragment()
            (host.toolbarActivity?.supportFragmentManager ?: host.fragment?.childFragmentManager)
                ?.takeIf { container != 0 }?.beginTransaction()?.replace(container, fragment)?.commitAllowingStateLoss()
            // The coordinator is created even when no fragment transaction ran because container
            // was 0 or no fragment manager was found.
            PspdfCoordinator(host, project, fragment).offerEditingOptions()
        }

        fun goToPage(host: PagerHost, page: Int) {
            // A page requested before render has stored a document for host is dropped.
            if (shown[host] != null) pages[host] = page
        }

        /**
         * Copies [file] into the app's PDF folder, where the SDK may write it, unless it lies
         * there already; an existing copy stays unless [overwriteExistingFile].
         */
        fun prepareFile(context: Context, file: File, overwriteExistingFile: Boolean): File {
            val folder = pdfFolder(context)
            // Comparing canonical paths means a file already in the folder is returned as is, even
            // when it is reached through a different path.
            if (file.parentFile?.canonicalPath == folder.canonicalPath) return file
            val copy = File(folder, file.name)
            // With overwriteExistingFile false and a copy already present, the old copy is
            // returned unchanged even if file differs from it.
            if (overwriteExistingFile || !copy.exists()) file.copyTo(copy, overwrite = true)
            return copy
        }

        /**
         * Copies [file] as [name].pdf into [folder] (the app's PDF folder when null), where the SDK
         * attaches it; a copy there is replaced.
         */
        fun prepareFile(context: Context, file: File, folder: File?, name: String): File {
            // mkdirs creates the folder when it is missing; name "report" gives report.pdf.
            val copy = File((folder ?: pdfFolder(context)).apply { mkdirs() }, "$name.pdf")
            // The copy is skipped when file already is the target, because copyTo with overwrite
            // deletes an existing target first and would delete the source.
            if (copy.canonicalPath != file.canonicalPath) file.copyTo(copy, overwrite = true)
            return copy
        }

        /** Offers [project]'s PDF to the apps that take one; [via] names the way it was asked for. */
        fun share(host: PagerHost, project: Project, view: View, via: String) {
            val context = view.context
            val file = File(project.localPath.ifEmpty { project.filePath })
            // getUriForFile uses the authority packageName.fileprovider and throws
            // IllegalArgumentException for a file outside that provider's configured paths; the
            // read grant lets the receiving app open the URI.
            val intent = Intent(Intent.ACTION_SEND)
                .setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The chooser is titled with the project's title.
            context.startActivity(Intent.createChooser(intent, project.title))
        }

        fun resetState(host: PagerHost) {
            // Only the page is forgotten; the shown document stays.
            pages.remove(host)
        }

        fun withDocument(host: PagerHost, callback: () -> Unit) {
            // A missing document gives null, which isn't false, so the callback runs only for a
            // shown document that is not closed.
            if (shown[host]?.isClosed == false) callback()
        }

        fun disposeDocument(host: PagerHost, fromOnDestroy: Boolean) {
            // The document is closed and removed, and the page is forgotten too, but only when
            // called from onDestroy.
            shown.remove(host)?.close()
            if (fromOnDestroy) pages.remove(host)
        }

        fun detach(host: PagerHost) {
            // Unlike disposeDocument, this removes the document without calling close(), so its
            // isClosed stays false.
            shown.remove(host)
        }

        /**
         * Answers false when the host shows no document.
         */
        fun isDocumentDirty(host: PagerHost): Boolean = shown[host]?.isDirty == true

        /**
         * Disposes as if called from onDestroy, so the page is forgotten as well.
         */
        fun release(host: PagerHost) = disposeDocument(host, true)
    }

    /**
     * The complement of nonFlattenableTypes covers every annotation type except WIDGET.
     */
    private fun getFlattenableAnnotations(document: PdfDocument): List<Annotation> =
        document.annotationProvider.getAllAnnotationsOfType(EnumSet.complementOf(nonFlattenableTypes))
}
