/*
 * Holds a read-only file descriptor and a Pdfium document opened from it, and draws each page into
 * a new bitmap. Close releases the document first, then the descriptor. The companion launches
 * rendering of a PDF address in a pager's fragment scope and passes any exception to the pager's
 * error handler.
 */
package com.dorderio.dynamic

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.PdfDocument
import com.dorderio.app.utilities.pointsTo
import com.dorderio.core.base.Pager
import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfiumCore
import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/** A PDF read and drawn with Pdfium (native code, on Android devices), which saves nothing. */
class PdfiumDocument(context: Context, file: File, password: String) : PdfDocument {

    private val core = PdfiumCore(context)
    private val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    private val document = try {
        core.newDocument(descriptor, password)
    } catch (e: Exception) {
        // If Pdfium can't open the file, the descriptor is closed before the error is rethrown, so
        // it isn't left open.
        descriptor.close()
        throw e
    }

    override fun countPages(): Int = core.getPageCount(document)

    override fun pageInfo(index: Int, unit: String): PdfDocument.PageInfo {
        // A page's size is read only after the page is opened; no bleed is read, so both offsets
        // are 0.
        core.openPage(document, index)
        val width = core.getPageWidthPoint(document, index).toFloat()
        val height = core.getPageHeightPoint(document, index).toFloat()
        return PdfDocument.PageInfo(Size(pointsTo(width, unit), pointsTo(height, unit)), 0f, 0f)
    }

    override fun renderPage(index: Int, width: Int, height: Int, renderAnnotations: Boolean): Bitmap? {
        core.openPage(document, index)
        // The bitmap has exactly the requested size, and the page is drawn over all of it from its
        // corner.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        core.renderPageBitmap(document, bitmap, index, 0, 0, width, height, renderAnnotations)
        return bitmap
    }

    override fun saveTo(file: File): File? = throw UnsupportedOperationException()

    override fun close() {
        core.closeDocument(document)
        descriptor.close()
    }

    companion object {
        /** Shows the PDF at [url] (a web address or a file path) in the [view] of [pager]. */
        fun render(pager: Pager, url: String, view: PDFView) {
            // Nothing is shown when the pager is not a fragment.
            val fragment = pager.asFragment() ?: return
            val scope = fragment.lifecycleScope
            // This shared holder is given to both renderPdf and the error handler.
            val input = Ref.ObjectRef<InputStream?>()
            val onError = pager.renderErrorHandler(input, scope)
            // The work runs in the fragment's lifecycle scope, so it is cancelled when the
            // fragment is destroyed.
            scope.launch {
                try {
                    renderPdf(input, url, view, pager, "", WeakReference(pager))
                } catch (e: Exception) {
                    onError(e)
                }
            }
        }
    }
}

/** The lock that drawing a page takes, so that pages are drawn one at a time. */
object PdfRenderLock
