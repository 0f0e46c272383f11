package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.hasBasicPlan
import com.dorderio.app.utilities.hasPlusPlan
import com.dorderio.app.utilities.hasPremiumPlan
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.dorderio.dynamic.openDocument
import com.solrelix.dorderio.R
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * A service that takes a PDF (the intent's data, or the path or URL under "item"), copies it into
 * the app, uploads it to the back-end ("pdfs/upload") unless the job can run on the device, and
 * hands the uploaded file to [handleUploadedPdf]. Progress and failures go out as notifications and
 * as the status events that it is made with.
 */
abstract class PdfUploadService(
    statusKey: String,
    progressCommand: String,
    successCommand: String,
    failCommand: String
) : NotificationService(statusKey, progressCommand, successCommand, failCommand) {

    /** The name of the upgrade offer shown when a file is over the free limits. */
    abstract val biggerPdfTitle: String

    /** Whether the job runs on the device, so that the file needs no upload. */
    open fun canHandleOfflineSplitOrMerge(): Boolean = false

    /** Reads the job from [intent] for the file at [path]; false when there is nothing to do. */
    abstract fun prepareUpload(path: String, intent: Intent): Boolean

    /** Goes on with the file [name] at [path] ([pageCount] pages) once it is at [url]. */
    abstract fun handleUploadedPdf(url: String, path: String, name: String, pageCount: Int, intent: Intent, extraIntent: Intent?)

    override fun handleIntent(intent: Intent) {
        val item = intent.getStringExtra("item")
        val data = intent.data
        scope.launchIn {
            if (data == null && item != null && item.startsWith("http")) {
                // Already uploaded: the job goes on with the file that the URL stands for.
                val project = com.dorderio.app.model.Project.fromUrl(item)
                if (prepareUpload(project.filePath, intent))
                    handleUploadedPdf(item, project.filePath, project.title, pageCount(File(project.filePath)), intent, null)
                return@launchIn
            }
            val file = try {
                withContext(ioDispatcher) { data?.let { copyIntoApp(it) } ?: item?.let { File(it) } }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                showFailed(t, item ?: data.toString(), fileAction = FileAction.UPLOAD_OTHER)
                return@launchIn
            }
            if (file == null || !file.exists()) {
                showMissingFile(null, item ?: data.toString(), getString(R.string.please_upload_the_file_again), R.string.the_selected_file_seems_to_be_missing, FileAction.UPLOAD_AGAIN)
                return@launchIn
            }
            val path = file.absolutePath
            if (!prepareUpload(path, intent)) return@launchIn

            setBusy(path, true)
            val pageCount = withContext(ioDispatcher) { pageCount(file) }
            if (canHandleOfflineSplitOrMerge()) {
                handleUploadedPdf(path, path, file.name, pageCount, intent, null)
                return@launchIn
            }
            if (shouldStopUpload(false, pageCount, path, file, biggerPdfTitle, notificationId(path)))
                return@launchIn

            showProgress(path, getString(R.string.uploading))
            val url = withContext(ioDispatcher) { upload(file) }
            if (url == null) {
                showFailed(null, path, name = file.name)
                return@launchIn
            }
            dismiss(path)
            handleUploadedPdf(url, path, file.name, pageCount, intent, null)
        }
    }

    /**
     * Whether the file is over what the user's plan allows ("pdf_limits" in the app's
     * configuration: "max_pages" and "max_size_mb" for free accounts); if so the user is offered
     * [upgradeTitle] on the notification of [url]. [processing] marks a job that the back-end would
     * only run more slowly.
     */
    fun shouldStopUpload(processing: Boolean, pageCount: Int, url: String, file: File, upgradeTitle: String, notificationId: Int): Boolean {
        if (hasBasicPlan() || hasPlusPlan() || hasPremiumPlan()) return false
        val limits = ConfigRepository.stored()?.optJSONObject("pdf_limits") ?: return false
        val maxPages = limits.optInt("max_pages", Int.MAX_VALUE)
        val maxBytes = limits.optLong("max_size_mb", Long.MAX_VALUE / (1024 * 1024)) * 1024 * 1024
        if (pageCount <= maxPages && file.length() <= maxBytes) return false
        showFailed(
            null, url, getString(R.string.upgrade) + ": " + upgradeTitle, file.name,
            if (processing) FileAction.UPGRADE_PROCESSING else FileAction.UPGRADE
        )
        return true
    }

    /** The number of pages of the PDF [file], or 0 when it cannot be read. */
    private fun pageCount(file: File): Int = openDocument(this, file, "", cacheThumbnails = true)?.use { it.countPages() } ?: 0

    /** Uploads [file] and gives back the URL that the back-end keeps it at. */
    private fun upload(file: File): String? =
        uploadFile(file, "application/pdf", "pdfs/upload")?.optString("url")?.ifEmpty { null }
}
