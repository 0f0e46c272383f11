package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.core.base.PagerHost
import java.io.File

/**
 * A PDF engine: what it is licensed to do, its set-up, showing a project's PDF in a host's
 * container, and opening and saving documents.
 */
interface PdfEngine {
    fun canAnnotate(): Boolean
    fun canCreatePdf(): Boolean
    fun canEditDocument(): Boolean
    fun canRedact(): Boolean
    fun installLogger()

    /** Sets the engine up; false when it can't be used (for example without a licence). */
    suspend fun Context.initPspdfKit(blocking: Boolean = false): Boolean

    fun Context.withPspdfKitInitialized(executeCallbackIfAlreadyInitialized: Boolean, callback: (success: Boolean) -> Unit): Boolean

    fun <T : PagerHost> T.render(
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
    )

    suspend fun Context.getDocument(pdf: File, password: String, forEditing: Boolean): Document?
    fun PagerHost.goToPage(page: Int)
    suspend fun Context.prepareFile(file: File, overwriteExistingFile: Boolean): File?
    fun PagerHost.share(project: Project, view: View, via: String)
    fun PagerHost.resetState()
    fun PagerHost.withDocument(callback: () -> Unit)
    fun View.onPageChanged(project: Project, page: Int, progress: View?)
    fun PagerHost.disposeDocument(fromOnDestroy: Boolean)
    fun PagerHost.detach()

    suspend fun Context.save(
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
    ): File?

    fun PagerHost.isDocumentDirty(): Boolean
    fun PagerHost.release()

    companion object {
        /** Whether [engine] can be used in [context], setting it up first when it isn't yet. */
        suspend fun ensureAvailable(engine: PdfEngine, context: Context): Boolean =
            with(engine) { context.initPspdfKit() }
    }
}
