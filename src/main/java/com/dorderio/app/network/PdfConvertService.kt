/*
 * Runs a chosen PDF conversion once the superclass has uploaded a file. prepareUpload must run
 * first: it picks the Action from the intent's "index" extra, or from an index saved for the same
 * path, and stores the action, shrink and isLocal flags on the service. handleUploadedPdf reads
 * those flags. It then stops the job, fails a one-page split, or posts an action-required
 * notification that opens RedirectActivity. When no further choice is needed, it saves a
 * share-after-download record and starts PdfExportService.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.annotation.StringRes
import com.solrelix.dorderio.R
import com.dorderio.app.RedirectActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.EventData
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.model.ListItem
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.pdfBoxTools
import com.dorderio.app.utilities.projectFrom
import com.dorderio.app.utilities.openedProject
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.isOfflineSupported
import com.dorderio.app.utilities.withProject
import com.dorderio.core.base.getString
import com.dorderio.core.base.formatString
import com.dorderio.core.base.putInt
import com.dorderio.core.base.putObject
import com.dorderio.core.base.removeKey
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.dorderio.core.util.launchService
import com.dorderio.core.util.log
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.reportException
import com.dorderio.core.util.toObject
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import com.dorderio.core.util.intentFor

class PdfConvertService : PdfUploadService("prefsKeyConvertStatus", "cmdPdfConvertProgress", "cmdPdfConvertSuccess", "cmdPdfConvertFail") {
    /**
     * Each entry holds its export format (null for merge), its icon, an optional title resource
     * and whether it can run on the device without the server.
     */
    enum class Action(val exportFormat: ExportFormat? = null, override val iconId: Int, @StringRes override val titleId: Int?, val canHandleOffline: Boolean = false) : ListItem {
        SPLIT_PDF (ExportFormat.PDF,       R.drawable.convert_split_pdf, R.string.split_pdf,  true),
        MERGE_PDF (null,               R.drawable.convert_merge_pdfs,R.string.merge_pdfs,true),
        SHRINK_PDF(ExportFormat.SMALL_PDF, R.drawable.convert_shrink_pdf, R.string.compress_pdf),
        PDF_TO_JPG(ExportFormat.JPG,   R.drawable.convert_pdf_jpg,   null,              true),
        PDF_TO_PNG(ExportFormat.PNG,   R.drawable.convert_pdf_png,   null,              true),
        PDF_TO_DOC(ExportFormat.DOC,   R.drawable.convert_pdf_doc,   null);

        /**
         * Built only when there is no title resource and there is a format. For example,
         * PDF_TO_JPG fills s1_to_s2_conversion with "PDF" and "JPG". Entries with a titleId, and
         * MERGE_PDF, get null.
         */
        override val title: String?
            get() = when {
                titleId != null || exportFormat == null -> null
                else -> R.string.s1_to_s2_conversion.formatString("PDF", exportFormat.name)
            }

        override val contentDescription: String? get() = null

        override var icon: Drawable? = null

    /**
     * Sorting follows declaration order. prepareUpload also looks entries up by ordinal, including
     * indices saved in preferences, so reordering entries changes what those saved indices mean.
     */
    override val sortIndex get() = ordinal

    /** Whether users without a plan may use the tool: those that run on the device. */
    val isFreeTool: Boolean get() = canHandleOffline

    /**
     * Split, merge and shrink have a titleId, so they fall through to its string. The three
     * conversions all have a format, so exportFormat!! holds for them; PDF_TO_DOC, for example,
     * gives convert_to_s filled with "DOC".
     */
    val convertTitle get() = when (this) {
        SPLIT_PDF, MERGE_PDF, SHRINK_PDF -> title ?: titleId?.getString() ?: throw IllegalStateException()
        PDF_TO_JPG, PDF_TO_PNG, PDF_TO_DOC -> R.string.convert_to_s.formatString(exportFormat!!.name)
    }

    companion object
}

/**
 * Subclassing keeps the generic type EventData? at runtime, so Gson can parse the stored import
 * status.
 */
class ImportStatusToken : TypeToken<EventData?>()

/**
 * Stays null until prepareUpload succeeds; while null, handleUploadedPdf shows a failure.
 */
var action: PdfConvertService.Action? = null
override val actionName get() = action?.name

override val biggerPdfTitle = "Convert bigger PDF"

/**
 * Both flags are set by prepareUpload from the intent and read by canHandleOfflineSplitOrMerge.
 */
var shrink = false
var isLocal = false

override val progressTitle get() = action?.convertTitle ?: R.string.uploading.getString()

/**
 * True only for SPLIT_PDF or MERGE_PDF on a local project (or when no project was passed), without
 * shrink, and only when the PDF tools support offline work.
 */
override fun canHandleOfflineSplitOrMerge() =
    isLocal && !shrink &&
            action?.canHandleOffline == true &&
            pdfBoxTools.isOfflineSupported &&
            (action == PdfConvertService.Action.SPLIT_PDF || action == PdfConvertService.Action.MERGE_PDF)

override fun prepareUpload(path: String, intent: Intent): Boolean {
    // An index passed in the intent is also saved per path. For example, index 3 for "/a.pdf" is
    // saved as prefsKeyPdfConversionForPath_/a.pdf = 3, and a later call without the extra reads 3
    // back. With an empty path nothing is saved or read, and the index is -1.
    val index = if (intent.hasExtra("index")) {
        intent.getIntExtra("index", -1).also { i ->
            if (path.isNotEmpty())
                defaultPrefs.putInt("prefsKeyPdfConversionForPath_${path}", i)
        }
    } else if (path.isNotEmpty()) {
        defaultPrefs.getInt("prefsKeyPdfConversionForPath_${path}", -1)
    } else {
        -1
    }
    return if (index > -1) {
        // Index 3 maps to PDF_TO_JPG. An index of 6 or more has no entry here and makes the lookup
        // throw.
        action = PdfConvertService.Action.values()[index]
        shrink = intent.getBooleanExtra("shrink", false)
        // The "!= false" check makes a missing project count as local.
        isLocal = intent.projectFrom?.isLocal != false
        if (path.isNotEmpty()) {
            log("About to upload $path for: $action")

            // A stored "{}" counts as no status. Parse errors are logged and treated as no status,
            // but cancellation is rethrown so the coroutine still stops.
            val importStatus = try {
                defaultPrefs.getString("prefsKeyPdfImportStatus", null)?.takeIf { it != "{}" }?.toObject(ImportStatusToken(), "")
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                logThrowable(Log.ERROR, t)
                null
            }
            // When the pending import is for this same path, its status is cleared and an
            // import-success event is sent.
            if (importStatus?.path == path) {
                defaultPrefs.removeKey("prefsKeyPdfImportStatus")
                Event("cmdPdfImportSuccess").send(0L)
            }
        }
        true
    } else {
        // With no usable index, the service reports the problem and returns false.
        reportException(IllegalStateException("No action passed to PdfConvertService"))
        false
    }
}

override fun handleUploadedPdf(url: String, path: String, name: String, pageCount: Int, intent: Intent, extraIntent: Intent?) {
    // Copied into a local val so the non-null check holds inside the coroutine.
    val action = action
    if (action == null) {
        showFailed(null, url)
        return
    }

    scope.launchIn {
        val settings = defaultPrefs
        val pages = intent.getIntArrayExtra("PAGES")
        val zip = intent.getBooleanExtra("zip", false)
        // This shadows the shrink field with the intent's value for the rest of the coroutine.
        val shrink = intent.getBooleanExtra("shrink", false)
        val shareToPackage = intent.getStringExtra("SHARE_TO_PACKAGE")

        // The saved choice is removed so a later upload of the same path does not reuse it.
        settings.removeKey("prefsKeyPdfConversionForPath_$path")
        // An uploaded file is linked to the app's copy of it, which is read when the job goes on from its URL.
        if (url != path) Project.create(url, usagePrefs, name, path)

        // True when the user still has to choose. Merge always needs more files. Split needs
        // pages. JPG and PNG need pages only when there are several: with PDF_TO_JPG, pageCount 5
        // and no PAGES this is true, while pageCount 1 gives false and converts directly.
        val showActionRequired = when (action) {
            PdfConvertService.Action.SPLIT_PDF -> pages == null
            PdfConvertService.Action.MERGE_PDF -> true
            PdfConvertService.Action.SHRINK_PDF -> false
            PdfConvertService.Action.PDF_TO_JPG -> pages == null && pageCount > 1
            PdfConvertService.Action.PDF_TO_PNG -> pages == null && pageCount > 1
            PdfConvertService.Action.PDF_TO_DOC -> false
        }

        // The id derived from the URL doubles as the PendingIntent request code, so each URL gets
        // its own pending intent.
        val nid = NotificationService.notificationId(url)
        val convertIntent = PendingIntent.getActivity(
            this@PdfConvertService,
            nid,
            intentFor<RedirectActivity>(
                "index" to RedirectTarget.CONVERT.ordinal,
                "item" to url,
                "argAction" to action.name
            ),
            pendingIntentFlags()
        )

        // Offline split and merge skip shouldStopUpload. For every other case, that check can end
        // the job here.
        if (!canHandleOfflineSplitOrMerge() && shouldStopUpload(false, pageCount, url, File(path), biggerPdfTitle, nid))
            return@launchIn
        else if (action == PdfConvertService.Action.SPLIT_PDF && showActionRequired && pageCount < 2) {
            showFailed(null, url, R.string.pdf_has_only_one_page_and_cannot_be_split.getString(), name, FileAction.UPLOAD_OTHER)
            return@launchIn
        } else {
            // Merge and offline split need the file on the device.
            if (action == PdfConvertService.Action.MERGE_PDF || canHandleOfflineSplitOrMerge())
                Project.ensureLocal(path, this@PdfConvertService, settings)

            // The notification is always posted, with an action button that opens convertIntent.
            // isExtra passes on whether the user still has to choose.
            showActionRequired(
                url,
                R.string.action_required_for_s.formatString(name),
                fileAction = FileAction.valueOf(action.name),
                resultingIntent = convertIntent,
                isExtra = showActionRequired,
                modifyBuilder = {
                    when (action) {
                        PdfConvertService.Action.SPLIT_PDF -> it.addAction(R.drawable.ic_call_split_24dp, action.convertTitle, convertIntent)
                        PdfConvertService.Action.MERGE_PDF -> it.addAction(R.drawable.ic_call_merge_24dp, action.convertTitle, convertIntent)
                        PdfConvertService.Action.SHRINK_PDF -> it.addAction(R.drawable.ic_shrink_file_24dp, action.convertTitle, convertIntent)
                        PdfConvertService.Action.PDF_TO_JPG -> it.addAction(R.drawable.ic_photo_library_24dp, action.convertTitle, convertIntent)
                        PdfConvertService.Action.PDF_TO_PNG -> it.addAction(R.drawable.ic_photo_library_24dp, action.convertTitle, convertIntent)
                        PdfConvertService.Action.PDF_TO_DOC -> it.addAction(R.drawable.ic_insert_drive_file_24dp, action.convertTitle, convertIntent)
                    }
                }
            )
            // Nothing left to choose, so export starts at once.
            if (!showActionRequired) {
                val project = withContext(ioDispatcher) {
                    // Relink the project passed with the intent to the uploaded file, otherwise create one for it
                    intent.openedProject?.apply {
                        this.url = url
                    } ?: Project.create(url, settings, name, path)
                }
                withProject(project) { loadedProject ->
                    if (loadedProject != null) {
                        // The busy marker moves from the local path to the uploaded URL.
                        notificationTag?.let { dismiss(it) }
                        setBusy(path, false)
                        setBusy(url, true)

                        // Without chosen pages, every page is used; pageCount 3 gives [0, 1, 2].
                        val pages = pages ?: (0 until pageCount).toList().toIntArray()

                        // The record is keyed by the export URL so the finished download can be
                        // shared. MERGE_PDF, whose format is null, never gets here because it
                        // always requires action.
                        settings.putObject(
                            "prefsKeyShareAfterDownload_" + action.exportFormat!!.getUrlWithEndpoint(url),
                            OnDownload(
                                loadedProject,
                                pages.toList(),
                                shareToPackage,
                                when (action) {
                                    PdfConvertService.Action.SPLIT_PDF -> Format.PDF
                                    PdfConvertService.Action.MERGE_PDF -> Format.PDF
                                    PdfConvertService.Action.SHRINK_PDF -> Format.PDF
                                    PdfConvertService.Action.PDF_TO_JPG -> Format.JPG
                                    PdfConvertService.Action.PDF_TO_PNG -> Format.PNG
                                    PdfConvertService.Action.PDF_TO_DOC -> Format.DOC
                                },
                                zip,
                                false
                            ),
                            null
                        )

                        // Shrink is forwarded only for SPLIT_PDF.
                        launchService(
                            this@PdfConvertService,
                            PdfExportService.newIntent(this@PdfConvertService, loadedProject, url, name, action.exportFormat, pages, shrink = action == PdfConvertService.Action.SPLIT_PDF && shrink)
                        )
                    } else {
                        // If the project cannot be loaded, the user is asked to upload the file
                        // again.
                        showMissingFile(null, url, R.string.please_upload_the_file_again.getString(), R.string.the_selected_file_seems_to_be_missing, FileAction.UPLOAD_AGAIN)
                    }
                }
            }
        }
    }
}

companion object
}
