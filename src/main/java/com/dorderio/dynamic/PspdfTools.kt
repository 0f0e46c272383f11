/*
 * Adapts the PSPDFKit library to the app's PdfEngine interface. Capability checks read the license
 * features, and rendering, saving and page calls go through initPspdfKit. initPspdfKit holds this
 * object's mutex and initializes under the shared networkMutex with a key read from preferences;
 * if that fails, it may refresh the remote config and retry once with a new key. render moves to
 * the IO dispatcher and then either renders the document or tries to make the engine available and
 * reload. Document operations are forwarded to PspdfDocument, while saves either update the file
 * in place through savePdfWork or write an export copy.
 */
package com.dorderio.dynamic

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.Document
import com.dorderio.app.utilities.PdfEngine
import com.dorderio.app.utilities.createConversionDir
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.isPdfSupported
import com.dorderio.app.utilities.openDocument
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.cacheDir
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.prefs
import com.dorderio.core.base.string
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.connectivity
import com.dorderio.core.util.errorScope
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.lifecycleScopeOf
import com.dorderio.core.util.logPriority
import com.dorderio.core.util.logPriorityThrowable
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.networkMutex
import com.dorderio.core.util.toolbarActivityOf
import com.dorderio.core.util.uiDispatcher
import com.dorderio.core.util.useSuspending
import com.pspdfkit.LicenseFeature
import com.pspdfkit.PSPDFKit
import com.pspdfkit.utils.PdfLog
import com.solrelix.dorderio.R
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object PspdfTools : PdfEngine {
    /**
     * Serializes initPspdfKit so concurrent callers initialize at most once; a caller that waits
     * for the lock finds the library already initialized and returns true at once.
     */
    val mutex = Mutex()

    override fun canAnnotate() = isPdfSupported() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.ANNOTATION_EDITING)

    override fun canCreatePdf() = isPdfSupported() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.PDF_CREATION)

    /**
     * Editing also needs PDF creation, so a license with DOCUMENT_EDITING but without PDF_CREATION
     * still reports false.
     */
    override fun canEditDocument() = canCreatePdf() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.DOCUMENT_EDITING)

    /**
     * Redaction needs annotation editing as well, so both features must be licensed.
     */
    override fun canRedact() = canAnnotate() && PSPDFKit.getLicenseFeatures().contains(LicenseFeature.REDACTION)

    override fun installLogger() {
        // Sends every library log line through logMessage, so it follows the app's priority and
        // throwable handling.
        PdfLog.addLogger { priority, tag, message, throwable -> logMessage(priority, tag, message, throwable) }
    }

    override suspend fun Context.initPspdfKit(blocking: Boolean): Boolean = mutex.withLock {
        if (PSPDFKit.isInitialized())
            return@withLock true

        // Uses a key stored in preferences if there is one, and otherwise the key bundled in
        // resources.
        val key = prefs().getString("prefsKeyPspdfKitKey", string(R.string.pspdfkit_key))!!

        var t: Throwable? = try {
            // Sends otherwise unhandled RxJava errors to the log at ERROR, so they are not
            // rethrown as uncaught.
            RxJavaPlugins.setErrorHandler(ThrowableLogger::invoke)

            // Polls every 10 ms until connectivity reports it is no longer busy. There is no time
            // limit, so this waits as long as the busy state lasts.
            while (connectivity().isBusy)
                delay(10L)

            // Holding networkMutex keeps initialization from overlapping other work guarded by the
            // same lock.
            networkMutex.withLock {
                PSPDFKit.initialize(applicationContext, key)
            }
            null
        } catch (e: Throwable) {
            if (e is CancellationException)
                // kotlinx's CancellationException is an alias of this class. Rethrowing it lets
                // the coroutine cancel instead of being treated as an initialization failure.
                throw e

            logThrowable(Log.ERROR, e)
            e
        }

        if (t == null)
            return@withLock true

        // A blocking caller gets no config refresh or retry. The failure is logged in the
        // background, and the call returns whatever state the library is in now.
        if (blocking) {
            errorScope(t).launch {
                reportInitFailure()
            }

            return@withLock PSPDFKit.isInitialized()
        }

        // Refreshing the config may store a new key under the same preference name. The key is
        // then read again below.
        refreshConfig()

        // A refresh may have yielded an updated key - retry with that
        val newKey = prefs().getString("prefsKeyPspdfKitKey", string(R.string.pspdfkit_key))!!

        // With an unchanged key, a second attempt would likely fail the same way, so the current
        // state is returned instead.
        if (newKey == key)
            return@withLock PSPDFKit.isInitialized()

        t = try {
            while (connectivity().isBusy)
                delay(10L)

            networkMutex.withLock {
                PSPDFKit.initialize(applicationContext, newKey)
            }
            null
        } catch (e: Throwable) {
            if (e is CancellationException)
                throw e

            logThrowable(Log.ERROR, e)
            e
        }

        // Returns true when the retry threw nothing, or when the library reports itself
        // initialized anyway.
        t == null || PSPDFKit.isInitialized()
    }

    /**
     * Returns false when nothing had to be done; the callback runs at once with true only if the
     * caller asked for it. Returns true when initialization was started on the UI dispatcher, in
     * which case the callback runs later with the result.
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

    override fun <T : PagerHost> T.render(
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
        // Puts the activity in loading state 0, or, if there is no toolbar activity, the fragment
        // when it is a ScreenFragment.
        toolbarActivity?.setLoadingState(0) ?: (fragment as? ScreenFragment)?.setLoadingState(0)

        val file = File(project.localPath)

        // With neither a toolbar activity nor a fragment, scope is null and nothing is launched,
        // so the loading state set above is left as is.
        val scope = toolbarActivity?.lifecycleScope ?: fragment?.lifecycleScope

        if (!PSPDFKit.isInitialized()) {
            // On the uninitialized path, the engine is made available and reload is called, so the
            // host renders again from scratch.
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

                // Window flags must be changed on the UI thread, hence the switch after the
                // IO-bound render.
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

    override fun PagerHost.goToPage(page: Int) {
        PspdfDocument.goToPage(this, page)
    }

    override suspend fun Context.prepareFile(
        file: File,
        overwriteExistingFile: Boolean
    ) = PspdfDocument.prepareFile(this, file, overwriteExistingFile)

    override fun PagerHost.share(
        project: Project,
        view: View,
        via: String
    ) {
        PspdfDocument.share(this, project, view, via)
    }

    override fun PagerHost.resetState() {
        PspdfDocument.resetState(this)
    }

    override fun PagerHost.withDocument(callback: () -> Unit) {
        PspdfDocument.withDocument(this, callback)
    }

    override fun View.onPageChanged(
        project: Project,
        page: Int,
        progress: View?
    ) {
    }

    override fun PagerHost.disposeDocument(fromOnDestroy: Boolean) {
        PspdfDocument.disposeDocument(this, fromOnDestroy)
    }

    override fun PagerHost.detach() {
        PspdfDocument.detach(this)
    }

    /**
     * A missing file is returned unchanged. A non-export save updates the file through
     * saveIfModified, while an export writes a copy on the IO dispatcher.
     */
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
    ): File? = if (!pdf.exists()) {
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
            this@save,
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

    override fun PagerHost.isDocumentDirty(): Boolean {
        return PspdfDocument.isDocumentDirty(this)
    }

    override fun PagerHost.release() {
        PspdfDocument.release(this)
    }

    /**
     * Returns the file savePdfWork produced, or the input pdf when it returns null. Callers
     * therefore always get a non-null file.
     */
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
        savePdfWork(
            this@saveIfModified,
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
        ) ?: pdf
    }

    /**
     * Joins tag and message as "tag - msg". With a throwable, priorities below Log.ERROR (6) keep
     * the throwable as is; ERROR and ASSERT wrap it in an Exception that carries the message. For
     * example, WARN (5) goes to logPriorityThrowable, while ERROR goes to logThrowable.
     */
    @JvmStatic
    fun logMessage(priority: Int, tag: String, msg: String, throwable: Throwable?) {
        val message = "$tag - $msg"

        if (throwable == null) {
            logPriority(priority, message)
        } else if (priority < Log.ERROR) {
            logPriorityThrowable(priority, message, throwable)
        } else {
            logThrowable(priority, Exception(message, throwable))
        }
    }

    /**
     * A named object, so the same handler instance is installed on every initialization attempt.
     */
    private object ThrowableLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            logThrowable(Log.ERROR, throwable)
        }
    }

    /** Tells the logs that the SDK could not be set up; the program goes on with its own tools. */
    private fun reportInitFailure() {
        logPriority(Log.WARN, "PSPDFKit could not be initialized")
    }

    /**
     * If the activity is active and the keep-awake preference is on, FLAG_KEEP_SCREEN_ON is added.
     * Otherwise takeIf yields null and the elvis branch clears it. With no activity at all,
     * neither happens.
     */
    internal fun PagerHost.keepScreenAwake() {
        val activity = toolbarActivity ?: fragment?.activity
        activity?.takeIf { it.toolbarActivityOf?.active == true && getBoolean(defaultPrefs, "prefsKeyPdfViewerKeepAwake") }?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ?: activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private suspend fun saveForExport(
        context: Context,
        pdf: File,
        password: String?,
        project: Project?,
        forSharing: Boolean,
        forConversion: Boolean,
        newPassword: String?,
        setPassword: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray?,
        forImport: Boolean,
        unlock: Boolean
    ): File? {
        // The output directory is the shared cache folder when sharing, the conversion directory
        // when converting, and null otherwise, letting prepareOutput choose.
        suspend fun Document.doSave(): File? {
            val format = Format.PDF
            val name = pdf.nameWithoutExtension
            val dir = when {
                forSharing -> {
                    // Creating, deleting and creating the folder again leaves it empty. Each share
                    // therefore removes files left from earlier shares.
                    val sharedFilesDir = File(cacheDir(), "shared_pdfs")
                    sharedFilesDir.mkdirs()
                    sharedFilesDir.deleteRecursively()
                    sharedFilesDir.mkdir()
                    sharedFilesDir
                }
                forConversion -> createConversionDir(context)
                else -> null
            }
            val (file, uri) = format.prepareOutput(context, name, dir, forSharing)
            val result = saveTo(file, uri, newPassword, setPassword, secure, flattenAnnotations, flattenRedactions, flattenForms, pages, forConversion, forImport)

            // When saveTo returns the source file itself and no unlock was asked for, nothing new
            // was written, so the source is copied to the prepared output. That is a plain file if
            // there is no uri, otherwise the content uri's stream.
            return if (result == pdf && !unlock) {
                if (uri == null) {
                    pdf.copyTo(file, overwrite = true)
                    file
                } else {
                    // If the resolver gives no stream, the copy is skipped and doSave returns
                    // null.
                    context.contentResolver.openOutputStream(uri)?.let { out ->
                        out.useSuspending {
                            FileInputStream(pdf).useSuspending { fis -> fis.copyTo(out) }
                            file
                        }
                    }
                }
            } else {
                result
            }
        }

        val document = context.openDocument(pdf, password, project)

        return if (document != null) {
            // A document still held open by the project must stay open
            if (project?.pdfDocument?.isClosed == false) {
                document.doSave()
            } else {
                document.useSuspending { it.doSave() }
            }
        } else {
            null
        }
    }

    /**
     * Initializes in the caller's context, then runs the callback on the main dispatcher with the
     * result.
     */
    suspend fun Context.withPspdfKitInitialized(callback: (Boolean) -> Unit) = coroutineScope {
        val initialized = this@withPspdfKitInitialized.initPspdfKit()
        withContext(mainDispatcher()) {
            callback(initialized)
        }
    }

    /** The instance, as the engine's callers name it. */
    val instance: PspdfTools get() = this

    suspend fun refreshConfig() {
        // Passes true to the repository's refresh. initPspdfKit re-reads the key after this call.
        Dorderio.configRepository.refresh(true)
    }

    suspend fun reloadRender(reload: (PagerHost) -> Unit, thisRender: PagerHost) {
        reload(thisRender)
    }

    internal fun notifyPspdfKitInitialized(callback: (Boolean) -> Unit, initialized: Boolean) = callback(initialized)

    // Reloads once the engine is available for the host's activity, otherwise reports the failure
    private suspend fun <T : PagerHost> T.renderUninitialized(reload: (T) -> Unit) {
        val thisRender = this
        val activity = thisRender.toolbarActivity ?: thisRender.fragment?.activity
        if (activity != null && PdfEngine.ensureAvailable(PspdfTools.instance, activity)) {
            withContext(mainDispatcher()) {
                // The host passed in is this, which is of type T, so calling reload through the
                // widened type gets the value it expects.
                @Suppress("UNCHECKED_CAST")
                reloadRender(reload as (PagerHost) -> Unit, thisRender)
            }
        } else {
            withContext(mainDispatcher()) {
                showRenderError(thisRender)
            }
        }
    }

    /**
     * Hides the toolbar through the toolbar activity, or else through the fragment when it is a
     * ScreenFragment, then shows a generic error toast.
     */
    suspend fun showRenderError(thisRender: PagerHost) {
        thisRender.toolbarActivity?.setToolbarVisibility(View.GONE) ?: thisRender.fragment?.let {
            if (it is ScreenFragment)
                it.setToolbarVisibility(View.GONE)
        }
        Toaster.show(
            thisRender.toolbarActivity ?: thisRender.fragment?.activity,
            R.string.we_could_not_process_your_request_at_this_time)
    }
}

/**
 * Renders through the PspdfDocument companion, then updates the screen-awake flag. That step
 * touches window flags, so it expects the UI thread.
 */
suspend fun saveDocumentInRender(
    thisRender: PagerHost, project: Project, documentDirty: Boolean, container: Int,
    toolbarCoordinatorId: Int, inspectorCoordinatorId: Int, formEditingId: Int,
    searchId: Int, outlineId: Int, pagesId: Int, audioId: Int
) {
    PspdfDocument.Companion.render(
        thisRender, project, documentDirty,
        container, toolbarCoordinatorId, inspectorCoordinatorId,
        formEditingId, searchId, outlineId,
        pagesId, audioId
    )

    with(PspdfTools.instance) { thisRender.keepScreenAwake() }
}

/**
 * Does the same as saveDocumentInRender: companion render followed by the keep-awake update.
 */
suspend fun saveDocumentAfterRender(
    thisRender: PagerHost, project: Project, documentDirty: Boolean, container: Int,
    toolbarCoordinatorId: Int, inspectorCoordinatorId: Int, formEditingId: Int,
    searchId: Int, outlineId: Int, pagesId: Int, audioId: Int
) {
    PspdfDocument.Companion.render(
        thisRender, project, documentDirty,
        container, toolbarCoordinatorId, inspectorCoordinatorId,
        formEditingId, searchId, outlineId,
        pagesId, audioId
    )

    with(PspdfTools.instance) { thisRender.keepScreenAwake() }
}
