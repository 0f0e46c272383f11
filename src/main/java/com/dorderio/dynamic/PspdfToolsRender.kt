/*
 * Prepares a project's PDF and shows it on a PagerHost. A file that is inside the app's files
 * directory, and that either has a non-web link or carries a file key, is first copied into the
 * file returned by Format.PDF.prepareFile. It is then handed to saveDocumentAfterRender. Every
 * other file goes straight to saveDocumentInRender. Both handoffs run on the main dispatcher,
 * while the copy runs in the caller's context.
 */
package com.dorderio.dynamic

import android.view.View

import com.solrelix.dorderio.R
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.pdfFolder
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.filesDirectory
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.isWebLink
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.useSuspending
import com.pspdfkit.PSPDFKit

import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

internal suspend fun PagerHost.renderInitialized(project: Project, pdf: File, documentDirty: Boolean, container: Int, toolbarCoordinatorId: Int, inspectorCoordinatorId: Int, formEditingId: Int, searchId: Int, outlineId: Int, pagesId: Int, audioId: Int) {
    // Only the copy branch sets this. Errors there end in a hidden progress indicator and a toast
    // instead of being thrown.
    var failure: Throwable? = null

    // Documents stored under the app's own folder are copied to a new file before they are shown
    if ((!project.link().isWebLink || project.fileKey().isNotEmpty()) && pdf.exists() && pdf.path.startsWith(filesDirectory().path)) {
        try {
            PSPDFKit.ensureInitialized()

            val activity = toolbarActivity ?: fragment?.activity
            // If there is no activity, or no file comes back, the copy is skipped but
            // saveDocumentAfterRender still runs.
            val (file, _) = activity?.let { Format.PDF.prepareFile(it, pdf.nameWithoutExtension, pdfFolder(it)) } ?: (null to null)

            if (file != null) {
                // copyTo returns the number of bytes copied, so a zero-length source gives false.
                val copied = FileInputStream(pdf).useSuspending { input ->
                    file.outputStream().use { input.copyTo(it) } > 0
                }
                // An empty source copies zero bytes, so nothing renders; this is reported as a
                // failure below.
                if (!copied) throw IllegalStateException("Empty document")
            }

            withContext(mainDispatcher()) {
                saveDocumentAfterRender(this@renderInitialized, project, documentDirty, container, toolbarCoordinatorId, inspectorCoordinatorId, formEditingId, searchId, outlineId, pagesId, audioId)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being reported as a
            // failure.
            throw e
        } catch (t: Throwable) {
            logThrowable(6, t)
            failure = t
        }
    } else {
        withContext(mainDispatcher()) {
            saveDocumentInRender(this@renderInitialized, project, documentDirty, container, toolbarCoordinatorId, inspectorCoordinatorId, formEditingId, searchId, outlineId, pagesId, audioId)
        }
    }

    if (failure != null) {
        // The property is read once into a local so the null check smart-casts.
        val toolbarActivity = toolbarActivity
        if (toolbarActivity != null) toolbarActivity.setProgressVisibility(View.GONE)
        else (fragment as? ScreenFragment)?.setProgressVisibility(View.GONE)
        Toaster.toast(toolbarActivity ?: fragment?.activity, R.string.we_could_not_process_your_request_at_this_time)
    }
}
