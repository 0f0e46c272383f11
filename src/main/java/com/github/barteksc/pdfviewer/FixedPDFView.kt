/*
 * Extends PDFView so that a failure while finishing a document load is logged and passed to
 * loadError, while cancellation still propagates.
 */
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import com.dorderio.core.util.CoreUtils
import java.util.concurrent.CancellationException

class FixedPDFView(context: Context, attrs: AttributeSet) : PDFView(context, attrs) {

    // Failures while completing the load are routed to the error callback instead of escaping
    @Suppress("EXPOSED_PARAMETER_TYPE")
    override fun loadComplete(pdfFile: PdfFile) {
        var ex: Throwable? = null
        try {
            super.loadComplete(pdfFile)
        } catch (e: Throwable) {
            // Rethrown unlogged so that a cancelled load is not reported as a load error.
            if (e is CancellationException)
                throw e
            CoreUtils.logThrowable(6, e)
            ex = e
        }

        // This runs outside the try block, so an exception thrown by loadError itself escapes
        // instead of being caught here.
        if (ex != null)
            loadError(ex)
    }
}
