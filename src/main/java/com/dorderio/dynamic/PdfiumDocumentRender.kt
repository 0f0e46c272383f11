/*
 * Loads a PDF into a PDFView, from a remote stream or a local file, and attaches load,
 * page-change, error and link callbacks while the pager's activity shows progress. renderPdf and
 * renderErrorHandler share one ObjectRef: renderPdf stores any opened stream there, and the
 * handler closes it and hides the progress on failure.
 */
package com.dorderio.dynamic

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.dorderio.app.model.Event
import com.dorderio.core.base.Pager
import com.dorderio.core.base.activity
import com.dorderio.core.util.dispatcher
import com.dorderio.core.util.isUrl
import com.dorderio.core.util.runInScope
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

internal suspend fun renderPdf(input: Ref.ObjectRef<InputStream?>, url: String, view: PDFView, pager: Pager, password: String, weakRef: WeakReference<Pager>) {
    withContext(dispatcher) {
        Event("cmdSetImmersiveModeSupported", value = true).send(0L)
        pager.activity?.setProgressVisibility(View.VISIBLE)
    }

    // Remote documents are read from a stream, local ones from their file
    input.element = if (url.isUrl) {
        URL(url).openStream()
    } else {
        // Local files leave the ref null, so the error handler has nothing to close.
        null
    }

    val builder = if (url.isUrl)
        view.fromStream(input.element)
    else
        view.fromFile(File(url))

    withContext(dispatcher) {
        // An empty password means none is set on the builder.
        if (password.isNotEmpty())
            builder.password(password)

        // One PdfCallback class serves load, page change and error, chosen by its first argument
        // 0, 1 or 2.
        builder.onLoad(PdfCallback(0, weakRef))
        builder.onPageChange(PdfCallback(1, weakRef))
        builder.pageFitPolicy(FitPolicy.BOTH)
        builder.enableAnnotationRendering(true)
        builder.onError(PdfCallback(2, weakRef))

        builder.linkHandler(PdfLinkHandler(WeakReference(view), Ref.IntRef(), weakRef))

        withContext(dispatcher) {
            builder.load()
        }
    }
}

/**
 * Undoes renderPdf's setup after a failure; the close is skipped when no stream was opened.
 */
internal fun Pager.renderErrorHandler(
    input: Ref.ObjectRef<InputStream?>,
    scope: LifecycleCoroutineScope
): (Throwable) -> Unit = {
    input.element?.close()
    scope.runInScope {
        activity?.setProgressVisibility(View.GONE)
    }
}
