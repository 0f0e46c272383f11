package com.dorderio.dynamic

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.PdfEngine
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.isPdfSupported
import com.dorderio.core.base.StampDimens
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.prefs
import com.dorderio.core.base.string
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.connectivity
import com.dorderio.core.util.errorScope
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.lifecycleScopeOf
import com.dorderio.core.util.logPriority
import com.dorderio.core.util.logPriorityThrowable
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.networkMutex
import com.dorderio.core.util.toolbarActivityOf
import com.dorderio.core.util.uiDispatcher
import com.pspdfkit.LicenseFeature
import com.pspdfkit.PSPDFKit
import com.pspdfkit.utils.PdfLog
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object PspdfTools : PdfEngine {
    val mutex = Mutex()

    override fun canAnnotate() = isPdfSupported() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.ANNOTATION_EDITING)

    override fun canCreatePdf() = isPdfSupported() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.PDF_CREATION)

    /**
     * Document editing also requires PDF creation, and redaction also requires annotation editing,
     * so each stricter check implies the weaker one.
     */
    override fun canEditDocument() = canCreatePdf() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.DOCUMENT_EDITING)

    override fun canRedact() = canAnnotate() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.REDACTION)

    override fun installLogger() {
        PdfLog.addLogger { priority, tag, message, throwable -> logWithTag(priority, tag, message, throwable) }
    }

    /**
     * Serialised by mutex so concurrent callers never run initialisation twice; a caller that
     * waited finds the SDK already initialised and returns true.
     */
    override suspend fun Context.initPspdfKit(blocking: Boolean): Boolean = mutex.withLock {
        if (PSPDFKit.isInitialized())
            return@withLock true

        val key = prefs().getString("prefsKeyPspdfKitKey", string(R.string.pspdfkit_key))!!

        var t: Throwable? = try {
            nd.a.n0(ThrowableLogger)

            // Polls every 10 ms until connectivity is no longer busy, then initialises while
            // holding networkMutex, so it never overlaps other work guarded by that lock.
            while (connectivity().isBusy)
                delay(10L)

            networkMutex.withLock {
                PSPDFKit.initialize(applicationContext, key)
            }
            null
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine still cancels instead of being treated as
            // an initialisation failure.
            if (e is CancellationException)
                throw e

            logThrowable(Log.ERROR, e)
            e
        }

        if (t == null)
            return@withLock true

        // In blocking mode there is no config refresh or retry; the failure is reported in the
        // background and the result is whatever the SDK reports now.
        if (blocking) {
            errorScope(t).launch {
                reportInitFailure()
            }

            return@withLock PSPDFKit.isInitialized()
        }

        // Non-blocking mode refreshes config and retries once, but only if the refresh changed the
        // stored key.
        Dorderio.configRepository.refresh(true)

        // A refresh may have yielded an updated key - retry with that
        val newKey = prefs().getString("prefsKeyPspdfKitKey", string(R.string.pspdfkit_key))!!

        // The same key would fail the same way, so no second attempt is made.
        if (newKey == key)
            return@withLock PSPDFKit.isInitialized()

        t = try {
            PSPDFKit.initialize(applicationContext, newKey)
            null
        } catch (e: Throwable) {
            if (e is CancellationException)
                throw e

            logThrowable(Log.ERROR, e)
            e
        }

        // Succeeds if the retry did not throw, or if the SDK reports itself initialised anyway.
        t == null || PSPDFKit.isInitialized()
    }

    /**
     * Returns false when already initialised; the callback then runs synchronously only if
     * requested. Returns true when initialisation was launched, and the callback later runs on the
     * UI dispatcher with the result.
     */
    override fun Context.withPspdfKitInitialized(
        executeCallbackIfAlreadyInitialized: Boolean,
        callback: (success: Boolean) -> Unit
    ): Boolean {
        if (PSPDFKit.isInitialized()) {
            if (executeCallbackIfAlreadyInitialized)
                callback(true)
            return false
        }

        lifecycleScopeOf().launch(uiDispatcher) {
            callback(initPspdfKit())
        }
        return true
    }

    override fun <T : StampDimens> T.render(
        project: Project,
        documentDirty: Boolean,
        container: Int,
        toolbarCoordinatorId: Int,
        inspectorCoordinatorId: Int,
        formEditingId: Int,
        searchId: Int,
        outlineId: Int,
        pagesId: Int,
        audioId: Int,
        reload: (T) -> Unit
    ) {
        // The loading state goes to the toolbar activity when present, otherwise to the fragment
        // if it is a ScreenFragment.
        toolbarActivity?.setLoadingState(0) ?: (fragment as? ScreenFragment)?.setLoadingState(0)

        val file = File(project.localPath)

        // With neither an activity nor a fragment scope, nothing is rendered.
        val scope = toolbarActivity?.lifecycleScope ?: fragment?.lifecycleScope

        if (!PSPDFKit.isInitialized()) {
            scope?.launch(ioDispatcher) {
                renderUninitialized(reload)
            }
        } else {
            scope?.launch(ioDispatcher) {
                renderInitialized(
                    project,
                    file,
                    documentDirty,
                    container,
                    toolbarCoordinatorId,
                    inspectorCoordinatorId,
                    formEditingId,
                    searchId,
                    outlineId,
                    pagesId,
                    audioId
                )

                // Window flags are changed on the UI dispatcher after rendering has finished on
                // IO.
                withContext(uiDispatcher) {
                    keepScreenAwake()
                }
            }
        }
    }

    override suspend fun Context.getDocument(
        pdf: File,
        password: String,
        forEditing: Boolean
    ) = if (initPspdfKit()) PspdfDocument(this, pdf, password) else null

    override fun StampDimens.goToPage(page: Int) {
        PspdfDocument.goToPage(this, page)
    }

    override suspend fun Context.prepareFile(
        file: File,
        overwriteExistingFile: Boolean
    ) = PspdfDocument.prepareFile(this, file, overwriteExistingFile)

    override fun StampDimens.share(
        project: Project,
        view: View,
        via: String
    ) {
        PspdfDocument.share(this, project, view, via)
    }

    override fun StampDimens.resetState() {
        PspdfDocument.resetState(this)
    }

    override fun StampDimens.withDocument(callback: () -> Unit) {
        PspdfDocument.withDocument(this, callback)
    }

    override fun View.onPageChanged(
        project: Project,
        page: Int,
        progress: View?
    ) {
    }

    override fun StampDimens.disposeDocument(fromOnDestroy: Boolean) {
        PspdfDocument.disposeDocument(this, fromOnDestroy)
    }

    override fun StampDimens.detach() {
        PspdfDocument.detach(this)
    }

    override suspend fun Context.save(
        pdf: File,
        password: String,
        project: Project?,
        newPassword: String?,
        setPassword: Boolean,
        unlock: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray?,
        forExport: Boolean,
        forSharing: Boolean,
        forConversion: Boolean,
        forImport: Boolean,
        prefs: SharedPreferences
    ): File = if (!pdf.exists()) {
        pdf
    } else if (!forExport) {
        saveIfModified(
            pdf,
            password,
            project,
            newPassword,
            setPassword,
            flattenAnnotations,
            flattenRedactions,
            flattenForms,
            pages,
            forConversion,
            forImport,
            prefs
        )
    } else withContext(ioDispatcher) {
        saveForExport(
            pdf,
            password,
            project,
            forSharing,
            forConversion,
            newPassword,
            setPassword,
            secure,
            flattenAnnotations,
            flattenRedactions,
            flattenForms,
            pages,
            forImport,
            unlock
        )
    }

    override fun StampDimens.isDocumentDirty(): Boolean {
        return PspdfDocument.isDocumentDirty(this)
    }

    override fun StampDimens.release() {
        PspdfDocument.release(this)
    }

    suspend fun Context.saveIfModified(
        pdf: File,
        password: String,
        project: Project?,
        newPassword: String?,
        setPassword: Boolean,
        flattenAnnotations: Boolean = false,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray?,
        forConversion: Boolean,
        forImport: Boolean = false,
        prefs: SharedPreferences = defaultPrefs
    ): File = withContext(ioDispatcher) {
        saveModifiedDocument(
            pdf,
            flattenAnnotations,
            flattenRedactions,
            flattenForms,
            newPassword,
            setPassword,
            forConversion,
            pages,
            forImport,
            prefs,
            password,
            project
        )
    }

    private fun logWithTag(priority: Int, tag: String, msg: String, throwable: Throwable?) {
        val message = "$tag - $msg"

        // Without a throwable the message is logged plainly. Below ERROR the throwable is attached
        // as is. At ERROR and above it is wrapped in an Exception whose message carries the tag
        // and text.
        if (throwable == null) {
            logPriority(priority, message)
        } else if (priority < Log.ERROR) {
            logPriorityThrowable(priority, message, throwable)
        } else {
            logThrowable(priority, Exception(message, throwable))
        }
    }

    /**
     * Everything handed to this logger is logged at ERROR priority.
     */
    private object ThrowableLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            logThrowable(Log.ERROR, throwable)
        }
    }

    private fun StampDimens.keepScreenAwake() {
        val activity = toolbarActivity ?: fragment?.activity
        // Screen-on is set only while the activity is active and the keep-awake preference is on.
        // Otherwise it is cleared, so a turned-off preference takes effect on the next render.
        activity?.takeIf { it.toolbarActivityOf?.active == true && getBoolean(defaultPrefs, "prefsKeyPdfViewerKeepAwake") }?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ?: activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
