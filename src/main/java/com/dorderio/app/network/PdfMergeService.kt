/*
 * Merges several PDFs on the device into one file in the app's "pdfs" folder and reports the
 * outcome through the notification and status calls inherited from NotificationService.
 * handleIntent reads the paths and the name, then a coroutine marks the target busy and shows
 * progress. It merges on the IO dispatcher, then either shows a failure or dismisses progress and
 * publishes a success FileStatus. The target's absolute path is the key for every one of these
 * calls.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import com.dorderio.app.model.FileStatus
import com.dorderio.app.utilities.pdfBoxTools
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * Merges the PDFs whose paths come under [EXTRA_PATHS], in their order, into one file named after
 * [EXTRA_NAME] in the app's "pdfs" folder, on the device.
 */
class PdfMergeService : NotificationService("prefsKeyMergeStatus", "cmdPdfMergeProgress", "cmdPdfMergeSuccess", "cmdPdfMergeFail") {

    override val progressTitle: String get() = getString(R.string.merge_pdfs)

    override fun handleIntent(intent: Intent) {
        val paths = intent.getStringArrayExtra(EXTRA_PATHS)?.toList() ?: return
        // Without a name, the first path's base name is used, so merging /x/a.pdf and /x/b.pdf
        // gives a.pdf.
        val name = intent.getStringExtra(EXTRA_NAME) ?: File(paths.first()).nameWithoutExtension
        val target = File(File(filesDir, "pdfs").also { it.mkdirs() }, "$name.pdf")
        val key = target.absolutePath

        scope.launchIn {
            setBusy(key, true)
            showProgress(key, progressTitle)
            try {
                withContext(ioDispatcher) {
                    pdfBoxTools
                    // Sources are added in the order of paths, and setupTempFileOnly buffers the
                    // merge in temporary files rather than on the heap.
                    PDFMergerUtility().apply {
                        paths.forEach { addSource(File(it)) }
                        destinationFileName = key
                    }.mergeDocuments(MemoryUsageSetting.setupTempFileOnly())
                }
            } catch (t: Throwable) {
                // Cancellation is rethrown so a cancelled job ends as cancelled instead of being
                // shown as a failed merge.
                if (t is CancellationException) throw t
                showFailed(t, key, name = target.name)
                return@launchIn
            }
            // Progress is dismissed and the busy mark cleared before the success event, which
            // carries refreshPdfs set.
            dismiss(key)
            setBusy(key, false)
            publish(successCommand, FileStatus(successCommand, key, finished = true, message = target.name, refreshPdfs = true))
        }
    }

    companion object {
        const val EXTRA_PATHS = "PATHS"
        const val EXTRA_NAME = "name"

        /** The intent that merges the PDFs at [paths] into one named [name]. */
        fun newIntent(context: Context, paths: List<String>, name: String): Intent =
            Intent(context, PdfMergeService::class.java)
                .putExtra(EXTRA_PATHS, paths.toTypedArray())
                .putExtra(EXTRA_NAME, name)
    }
}
