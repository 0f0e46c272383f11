package com.dorderio.app.network

import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.PdfStatus
import com.dorderio.app.utilities.PdfImportRequest
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.gson
import com.dorderio.core.util.ensureNotificationChannel
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.solrelix.dorderio.R
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Imports a PDF as an editable design: the picked file (the intent's data, or the path under
 * "item" when an import is tried again) is copied into the app and sent to the back-end
 * ("pdfs/import"), which makes a design of it among the user's own. Where it stands goes out as a
 * [PdfStatus] with "cmdPdfImportProgress", "cmdPdfImportFail" and "cmdPdfImportSuccess" (the
 * [PdfImportRequest] as the event's extra), kept under "prefsKeyPdfImportStatus" for the import
 * screen, and as a notification. Started with [EXTRA_CANCEL_ALL] it stops the import.
 *
 * When the back-end finds fonts that the PDF lacks ("fonts": its "missing", "unsafe" and
 * "not_embedded" font names), they are kept for the file and the import waits with
 * [FileAction.REPLACE_MISSING_FONTS], whose screen (`PdfImportActivity`) keeps the user's choices
 * and starts the import again; the choices go with it ("swap_fonts", "real_fonts", "font_map").
 */
class PdfImportService : NotificationService("prefsKeyPdfImportFileStatus", "cmdPdfImportProgress", "cmdPdfImportSuccess", "cmdPdfImportFail") {

    private var job: Job? = null
    private val jobs = mutableListOf<Job>()

    override val progressTitle: String get() = getString(R.string.import_a_pdf)

    override fun handleIntent(intent: Intent) {
        if (intent.getBooleanExtra(EXTRA_CANCEL_ALL, false)) {
            job?.cancel()
            jobs.forEach { it.cancel() }
            jobs.clear()
            synchronized(servicesToKillByNotificationId) {
                servicesToKillByNotificationId.filterValues { it == javaClass.name }.keys.forEach { id ->
                    servicesToKillByNotificationId.remove(id)
                    NotificationManagerCompat.from(this).cancel(id)
                }
            }
            send(failCommand, null, null)
            return
        }
        val data = intent.data
        val item = intent.getStringExtra("item")
        job = scope.launchIn {
            val file = try {
                withContext(ioDispatcher) { data?.let { copyIntoApp(it) } ?: item?.let(::File) }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                null
            }
            if (file == null || !file.exists()) {
                fail(item ?: data.toString(), getString(R.string.the_selected_file_seems_to_be_missing), FileAction.UPLOAD_OTHER, null)
                return@launchIn
            }
            val path = file.absolutePath
            val request = PdfImportRequest(path, file.name)
            userPrefs.edit().putString("prefsKeyNameForUrl_$path", file.name).apply()
            setBusy(path, true)
            val uploading = getString(R.string.uploading)
            notify(path, "$uploading ${file.name}", true)
            send(progressCommand, PdfStatus(path, uploading + "\n" + file.name, indeterminate = true, action = FileAction.CANCEL), request)

            // Once the fonts were handled for this file, the choices go with it.
            val fonts = if (!userPrefs.contains("prefsKeyPdfSwappedFontsForUrl_$path")) emptyMap() else mapOf(
                "swap_fonts" to userPrefs.getBoolean("prefsKeyPdfSwappedFontsForUrl_$path", false).toString(),
                "real_fonts" to userPrefs.getBoolean("prefsKeyPdfRealFontsForUrl_$path", false).toString(),
                "font_map" to userPrefs.getString("prefsKeyPdfFontReplaceMapForUrl_$path", "{}").orEmpty()
            )
            val answer = withContext(ioDispatcher) { uploadFile(file, "application/pdf", "pdfs/import", fonts) }
            setBusy(path, false)
            val projectId = answer?.optJSONObject("project")?.optString("id")?.ifEmpty { null }
            val lacking = answer?.optJSONObject("fonts")
            if (projectId == null && lacking != null) {
                userPrefs.edit().apply {
                    for ((kind, key) in listOf("missing" to "Missing", "unsafe" to "Unsafe", "not_embedded" to "NotEmbedded")) {
                        val names = lacking.optJSONArray(kind)
                        putString("prefsKeyPdf${key}FontsForUrl_$path", gson.toJson((0 until (names?.length() ?: 0)).map { names!!.optString(it) }))
                    }
                }.apply()
                fail(path, getString(R.string.your_pdf_has_fonts_to_replace), FileAction.REPLACE_MISSING_FONTS, request)
                return@launchIn
            }
            if (projectId == null) {
                fail(path, getString(R.string.request_failed), FileAction.RETRY, request)
                return@launchIn
            }
            val done = getString(R.string.your_pdf_is_ready_to_edit)
            notify(path, done, false)
            send(successCommand, PdfStatus(path, done + "\n" + file.name, 100, action = FileAction.EDIT, projectId = projectId), request)
        }
        jobs.removeAll { it.isCompleted }
        job?.let { jobs.add(it) }
    }

    private fun fail(path: String, message: String, action: FileAction, request: PdfImportRequest?) {
        notify(path, message, false)
        send(failCommand, PdfStatus(path, message, action = action), request)
    }

    /** Keeps [status] for the import screen (or forgets it) and sends it with [command]. */
    private fun send(command: String, status: PdfStatus?, request: PdfImportRequest?) {
        if (status == null) userPrefs.edit().remove(STATUS_KEY).apply()
        else userPrefs.edit().putString(STATUS_KEY, gson.toJson(status)).apply()
        Event(command, item = status, extra = request).send(0L)
    }

    /** Shows [text] on the notification of the import of [path]; an [ongoing] one stops with the import. */
    private fun notify(path: String, text: String, ongoing: Boolean) {
        val id = notificationId(path)
        ensureNotificationChannel(this, CHANNEL, getString(R.string.app_name))
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_insert_drive_file_24dp)
            .setContentTitle(progressTitle)
            .setContentText(text)
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
            .build()
        try {
            NotificationManagerCompat.from(this).notify(id, notification)
        } catch (e: SecurityException) {
            // Without the permission to post notifications, the status events still tell the app.
        }
        if (ongoing) servicesToKillByNotificationId[id] = javaClass.name else servicesToKillByNotificationId.remove(id)
    }

    companion object {
        const val EXTRA_CANCEL_ALL = "NotificationService:Internal:CANCEL_ALL"
        private const val STATUS_KEY = "prefsKeyPdfImportStatus"
        private const val CHANNEL = "default"
    }
}
