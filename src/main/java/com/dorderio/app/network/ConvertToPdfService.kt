package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileStatus
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.formatString
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.solrelix.dorderio.R
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * Turns a document or an image (the intent's data, or the path under "item") of the [Format]
 * whose ordinal comes under "index" into a PDF: the back-end converts the uploaded file
 * ("pdfs/convert"), and the PDF is downloaded into the app's "pdfs" folder, linked to its URL.
 */
class ConvertToPdfService : NotificationService("prefsKeyConvertStatus", "cmdPdfConvertProgress", "cmdPdfConvertSuccess", "cmdPdfConvertFail") {

    /** The kinds of files that can be turned into a PDF, with the MIME type of each. */
    enum class Format(val mimeType: String, override val iconId: Int, val isBasic: Boolean = false) : ListItem {
        DOC("application/msword", R.drawable.ic_insert_drive_file_24dp),
        DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.ic_insert_drive_file_24dp),
        JPG("image/jpeg", R.drawable.ic_photo_library_24dp, true),
        PNG("image/png", R.drawable.ic_photo_library_24dp, true),
        AI("application/postscript", R.drawable.ic_insert_drive_file_24dp),
        PPT("application/vnd.ms-powerpoint", R.drawable.ic_insert_drive_file_24dp),
        PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.ic_insert_drive_file_24dp);

        /** "DOC to PDF", and so on. */
        override val title: String get() = R.string.s1_to_s2_conversion.formatString(name, "PDF")

        override val sortIndex: Int get() = ordinal
    }

    private var format: Format? = null

    override val actionName: String? get() = format?.name

    override val progressTitle: String get() = R.string.convert_to_s.formatString("PDF")

    override fun handleIntent(intent: Intent) {
        val format = Format.values().getOrNull(intent.getIntExtra("index", -1)) ?: return
        this.format = format
        val data = intent.data
        val item = intent.getStringExtra("item")
        val key = item ?: data?.toString() ?: return

        scope.launchIn {
            val file = try {
                withContext(ioDispatcher) { data?.let { copyIntoApp(it) } ?: File(key) }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                showFailed(t, key, fileAction = FileAction.UPLOAD_OTHER)
                return@launchIn
            }
            val path = file.absolutePath
            setBusy(path, true)
            showProgress(path, progressTitle)

            val url = withContext(ioDispatcher) { uploadFile(file, format.mimeType, "pdfs/convert") }
                ?.optString("url")?.ifEmpty { null }
            val pdf = url?.let {
                withContext(ioDispatcher) { downloadFile(it, File(file.parentFile, file.nameWithoutExtension + ".pdf")) }
            }
            if (url == null || pdf == null) {
                showFailed(null, path, name = file.name)
                return@launchIn
            }
            Project.create(url, usagePrefs, pdf.name, pdf.absolutePath)
            dismiss(path)
            setBusy(path, false)
            publish(successCommand, FileStatus(successCommand, pdf.absolutePath, finished = true, message = pdf.name, url = url, refreshPdfs = true))
        }
    }
}
