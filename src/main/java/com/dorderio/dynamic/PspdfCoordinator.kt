package com.dorderio.dynamic

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.canUnlockPdfs
import com.dorderio.app.utilities.handleRawPdf
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.getBoolean
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.app.utilities.userPrefs
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.ui.PdfFragment
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ties the SDK's document fragment [pdfFragment] to the host [pagerOf] that shows [project]'s PDF
 * (a licensed SDK only): it offers the editing options once the document shows, unlocks a secured
 * PDF, starts annotating, saves with options and records where the document was exported.
 */
class PspdfCoordinator(val pagerOf: PagerHost?, val project: Project, val pdfFragment: PdfFragment?) {

    /** Where the document is shown: the host's activity, or the screen in it. */
    class PdfController(val activity: ToolbarActivity?, val fragment: Fragment?) {
        /** While the host can still be used. */
        val isActive: Boolean
            get() = activity?.let { !it.isFinishing && !it.isDestroyed } ?: (fragment?.isAdded == true)
    }

    val pdfController: PdfController?
        get() = pagerOf?.let { PdfController(it.toolbarActivity, it.fragment) }

    val activity: ToolbarActivity?
        get() = pagerOf?.toolbarActivity ?: pagerOf?.fragment?.activity as? ToolbarActivity

    /** Whether the document's annotation tools are on. */
    var isAnnotating = false
        private set

    /** Offers the editing options for the document now shown, unless they were seen before. */
    fun offerEditingOptions() {
        @Suppress("UNCHECKED_CAST")
        (PspdfOfferOptionsFunction() as (PspdfCoordinator, Boolean) -> Any?).invoke(this, true)
    }

    /** Turns the document's annotation tools on. */
    fun startAnnotating() {
        isAnnotating = true
        pdfFragment?.enterAnnotationCreationMode()
    }

    /**
     * Removes the restrictions of a secured PDF (opened with its password) with PDFBox, in place;
     * [callback] tells on the main thread whether it was unlocked. [via] names what asked for it.
     */
    fun unlockPdf(via: String, callback: (Boolean) -> Unit) {
        val host = activity ?: return callback(false)
        log("Unlocking PDF for $via")
        host.lifecycleScope.launch {
            val unlocked = withContext(ioDispatcher) {
                try {
                    PDFBoxResourceLoader.init(host)
                    val file = File(project.filePath)
                    val copy = File(file.parentFile, file.name + ".unlocked")
                    PDDocument.load(file, project.password).use { doc ->
                        doc.isAllSecurityToBeRemoved = true
                        doc.save(copy)
                    }
                    copy.renameTo(file).also { renamed ->
                        // The pictures of the pages were drawn from the locked file.
                        if (renamed) project.pages.forEachIndexed { index, page -> invalidateRenderedPages(page, index) }
                    }
                } catch (e: Exception) {
                    logException(e)
                    false
                }
            }
            callback(unlocked)
        }
    }

    /**
     * Runs the security tool [action] on the document: redaction in the viewer, a password removed by
     * saving the SDK's document without one, the rest in the raw PDF export's sheet.
     */
    fun performSecurityAction(action: SecurityAction) {
        val document = (project.pdfDocument as? PspdfDocument)?.document
        when {
            action == SecurityAction.REDACT -> startAnnotating()
            action == SecurityAction.REMOVE_PASSWORD && document != null ->
                activity?.lifecycleScope?.launch { saveWithOptions(DocumentSaveOptions(null), document, true) }
            else -> activity?.handleRawPdf(project)
        }
    }

    /**
     * Lets go of the SDK document and shows the project's file again; the error when it could not
     * be shown, after [onShown] was told so.
     */
    fun hidePspdfDocument(onShown: (PspdfCoordinator, Boolean) -> Unit): Throwable? {
        val host = pagerOf ?: return IllegalStateException("The document has no host").also { onShown(this, false) }
        PspdfDocument.disposeDocument(host, false)
        return try {
            PspdfDocument.render(host, project, false, 0, 0, 0, 0, 0, 0, 0, 0)
            null
        } catch (e: Throwable) {
            onShown(this, false)
            e
        }
    }

    /** The document could not be shown again: the user is told, the error logged. */
    fun onDocumentLoadFailed(error: Throwable) {
        logException(error)
        Toaster.show(activity, R.string.we_could_not_process_your_request_at_this_time)
    }

    /** Follows the saves and exports of [project]'s document, opened from [path]. */
    class SaveListener(context: Context, val project: Project) {
        val contextRef = WeakReference(context)
        val path: String = project.filePath

        /** A save of the document: [saved] when it was written, [sameFile] when over its own file. */
        fun recordSave(saved: Boolean, sameFile: Boolean) {
            if (!saved) return
            log("PDF saved${if (sameFile) " over its file" else ""}: $path")
            contextRef.get().cacheProject(project, notify = true, upload = false)
        }

        /** An export to [path], a file known under [baseUrl] (or under its path when null), is kept in [existingProject]. */
        fun persistSave(path: String, baseUrl: String?, existingProject: Project, prefs: SharedPreferences) {
            prefs.edit().putString("prefsKeyPdfFilePathForUrl_" + (baseUrl ?: path), path).apply()
            existingProject.filePath = path
            contextRef.get().cacheProject(existingProject, notify = true, upload = false)
        }
    }

    companion object {
        /** When [unlock] is asked, the secured PDF is unlocked and the editing options offered again with the outcome. */
        @JvmStatic
        fun unlockIfRequested(coordinator: PspdfCoordinator, unlock: Boolean): Any {
            if (unlock) coordinator.unlockPdf("viewer") { unlocked ->
                coordinator.activity?.lifecycleScope?.launch {
                    showEditingOptions(coordinator, !unlocked, unlocked, !unlocked, !unlocked, null)
                }
            }
            return Unit
        }

        /** The editing options are offered once the document shows, unless they were seen before. */
        @JvmStatic
        fun offerIfNotSeen(coordinator: PspdfCoordinator, shown: Boolean) {
            // An empty or missing file has nothing to edit.
            if (!shown || getBoolean(userPrefs(), "prefsKeySeenPdfEditingOptions") || coordinator.offerEditingOptionsFileLength == 0L) return
            val locked = coordinator.project.password.isNotEmpty()
            // A plan with the PDF security tools unlocks a secured PDF by itself first.
            if (locked && canUnlockPdfs()) {
                @Suppress("UNCHECKED_CAST")
                (PspdfUnlockFunction() as (PspdfCoordinator, Boolean) -> Any?).invoke(coordinator, true)
                return
            }
            coordinator.activity?.lifecycleScope?.launch {
                showEditingOptions(coordinator, locked, false, locked, false, null)
            }
        }
    }
}

/** The activity that shows the coordinator's document, if the host is one. */
fun PagerHost.hostActivity(): ToolbarActivity? = toolbarActivity

/** The screen that shows the coordinator's document, if the host is one. */
fun PagerHost.hostFragment(): Fragment? = fragment
