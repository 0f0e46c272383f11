package com.dorderio.app.fragments.tour

import android.Manifest
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileStatus
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.downloadFolder
import com.dorderio.app.utilities.hasBasicPlan
import com.dorderio.app.utilities.hasPlusPlan
import com.dorderio.app.utilities.hasPremiumPlan
import com.dorderio.app.utilities.showPlanRequired
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.requestPermissionsIfNeeded
import com.dorderio.core.util.toast
import com.google.android.material.tabs.TabLayout
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A screen from which the user starts the PDF tools: it remembers, across permission prompts and
 * recreation, which conversion or list position waits ([pendingFormat], [pendingPosition]), starts
 * conversions to PDF, and applies the security tools to a PDF. The screen calls the lifecycle
 * members below from its own.
 */
interface PdfEditingEntryPoint {
    val fragment: Fragment

    /** Where the user started, for analytics. */
    val source: String

    var pendingFormat: ConvertToPdfService.Format?
    var pendingPosition: Int?

    /** Set when the storage permission was granted, so the screen retries the pending position. */
    var resumeRetry: Boolean
    var pendingEdit: Boolean

    /** Set when the list of PDFs must be refreshed once the running job ends. */
    var refreshPending: Boolean

    val tabsView: TabLayout?
    val folderId: Long?

    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        pendingFormat = savedInstanceState.getInt(KEY_FORMAT, -1).takeIf { it >= 0 }?.let { ConvertToPdfService.Format.values()[it] }
        pendingPosition = savedInstanceState.getInt(KEY_POSITION, -1).takeIf { it >= 0 }
        pendingEdit = savedInstanceState.getBoolean(KEY_EDIT)
        refreshPending = savedInstanceState.getBoolean(KEY_REFRESH)
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_FORMAT, pendingFormat?.ordinal ?: -1)
        outState.putInt(KEY_POSITION, pendingPosition ?: -1)
        outState.putBoolean(KEY_EDIT, pendingEdit)
        outState.putBoolean(KEY_REFRESH, refreshPending)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_STORAGE) return
        if (grantResults.isNotEmpty() && !grantResults.anyDenied()) {
            resumeRetry = true
        } else {
            pendingPosition = null
            fragment.toast(R.string.s_need_access_to_your_downloads_folder_to_save_your_file)
        }
    }

    fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdFileDownloaded", "cmdPdfMergeSuccess", "cmdPdfConvertSuccess" -> if (refreshPending) {
                refreshPending = false
                refreshPdfList()
            }
            "cmdPdfUnlocked" -> refreshPdfList()
            "cmdFileDownloadFail", "cmdPdfMergeFail", "cmdExportFail" ->
                (event.data as? FileStatus)?.message?.takeIf { it.isNotEmpty() }?.let { fragment.toast(it) }
        }
    }

    /** Runs [block] for the conversion from [format] at [position] if the user's plan has it and files may be read. */
    fun checkFormatAccess(position: Int, format: ConvertToPdfService.Format, block: () -> Unit) {
        if (format.isBasic && (hasBasicPlan() || hasPlusPlan()) || hasPremiumPlan()) {
            if (fragment.requestPermissionsIfNeeded(REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                block()
            else
                pendingPosition = position
        } else {
            fragment.showPlanRequired()
        }
    }

    /**
     * Waits for a file to convert from [format]; with [openPicker] the system's file picker is
     * opened for it ([FilePickRequest]), whose answer comes back as "cmdFileSelected".
     */
    fun startConversion(format: ConvertToPdfService.Format, openPicker: Boolean) {
        pendingFormat = format
        pendingEdit = false
        if (openPicker && fragment.isAdded)
            fragment.childFragmentManager.beginTransaction()
                .add(FilePickRequest().apply { arguments = Bundle().apply { putString("mimeType", format.mimeType); putInt("requestId", fragment.hashCode()) } }, "filePick")
                .commitAllowingStateLoss()
    }

    /** Tells the screens that list the user's PDFs to load them again. */
    fun refreshPdfList() {
        Event("cmdRefreshPdfs").send(0L)
    }

    /**
     * Applies [action] to [project]'s PDF: a password is asked for and set, or taken off (through
     * [PdfPasswordActivity]); securing locks copying and changes behind a random owner password;
     * redacting opens the PDF in the app's PDF editor.
     */
    fun applySecurity(action: SecurityAction, project: Project) {
        val activity = fragment.activity ?: return
        val path = project.filePath
        when (action) {
            SecurityAction.REMOVE_PASSWORD ->
                activity.startActivity(activity.intentFor<PdfPasswordActivity>("item" to path, "index" to FileAction.ENTER_PASSWORD.ordinal))
            SecurityAction.SET_PASSWORD -> {
                val field = EditText(activity).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
                AlertDialog.Builder(activity)
                    .setTitle(R.string.set_password)
                    .setView(field)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        val password = field.text.toString()
                        if (password.isNotEmpty()) protect(project, password, AccessPermission())
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
            SecurityAction.SECURE -> protect(project, "", AccessPermission().apply {
                setCanModify(false)
                setCanExtractContent(false)
                setCanModifyAnnotations(false)
                setCanAssembleDocument(false)
            })
            SecurityAction.REDACT -> RedirectTarget.PDF.redirect(activity, RedirectTarget.RedirectParams(path, "pdf"))
        }
    }

    /** Saves a copy of [project]'s PDF, opened with [userPassword], that allows only [permissions], into the Downloads folder. */
    private fun protect(project: Project, userPassword: String, permissions: AccessPermission) {
        val context = fragment.context ?: return
        fragment.lifecycleScope.launch {
            val saved = withContext(ioDispatcher) {
                try {
                    PDDocument.load(File(project.filePath)).use { document ->
                        val policy = StandardProtectionPolicy(UUID.randomUUID().toString(), userPassword, permissions)
                        policy.encryptionKeyLength = 128
                        document.protect(policy)
                        File(context.downloadFolder(), File(project.filePath).nameWithoutExtension + "-secured.pdf").also { document.save(it) }
                    }
                } catch (e: java.io.IOException) {
                    null
                }
            }
            if (saved != null) fragment.toast(saved.name) else fragment.toast(R.string.request_failed)
        }
    }

    companion object {
        const val REQUEST_STORAGE = 5002
        private const val KEY_FORMAT = "pendingFormat"
        private const val KEY_POSITION = "pendingPosition"
        private const val KEY_EDIT = "pendingEdit"
        private const val KEY_REFRESH = "refreshPending"
    }
}
