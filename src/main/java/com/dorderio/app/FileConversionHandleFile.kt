/*
 * Handles a file or a batch of files handed to FileConversionActivity through an intent, after
 * refreshing the remote config. A batch of shared items is type-checked, copied off the main
 * thread and passed on as a map from copied file to origin, with sign-in requested first for users
 * who lack both premium and PDF access. A single item is copied into a cache file and routed by
 * extension: office formats start ConvertToPdfService, PDFs open an option dialog, and anything
 * else is deleted and rejected. Every service launch puts an enum ordinal under "index" and the
 * file path under "item". A shared AtomicBoolean tells the dialog's dismiss handler whether an
 * option was picked, so an unused copy is deleted.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.solrelix.dorderio.R
import com.dorderio.app.model.Project
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.annotationsEnabled
import com.dorderio.app.utilities.editPdfOptionRes
import com.dorderio.app.utilities.freeToolsEnabled
import com.dorderio.app.utilities.handleMultipleFiles
import com.dorderio.app.utilities.hasPdfAccess
import com.dorderio.app.utilities.hasPremiumAccess
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.mergeToolsEnabled
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.openProject
import com.dorderio.app.utilities.pdfCacheFile
import com.dorderio.app.utilities.referrerAllowed
import com.dorderio.app.utilities.requirePremium
import com.dorderio.app.utilities.requireSignIn
import com.dorderio.app.utilities.test.pdfActions
import com.dorderio.app.utilities.yieldToUi
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.putString
import com.dorderio.core.base.stringFor
import com.dorderio.core.util.IntentFactory
import com.dorderio.core.util.asAnalyticsValue
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.copyFromIntent
import com.dorderio.core.util.deleteSafe
import com.dorderio.core.util.launchCatching
import com.dorderio.core.util.launchService
import com.dorderio.core.util.listDialog
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toToolbarActivity
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastResource
import com.dorderio.core.util.updateMessage
import com.dorderio.core.util.upperCased

import de.greenrobot.event.EventBus

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.withContext

import okhttp3.Call

/**
 * Cancelling sign-in reopens the picker. Success queues the batch conversion for whichever
 * activity Dorderio supplies, because this activity finishes straight after.
 */
private fun FileConversionActivity.requestPdfPermission(viewing: Boolean, files: Map<File, String?>, via: String?) {
    requireSignIn(true, {
        reopenPicker()
    }) {
        Dorderio.runWithActivity { activity -> launchSharedFilesConversion(files, via, activity) }

        finishAfterSignIn(viewing, true)
    }
}

internal suspend fun FileConversionActivity.handleFile(uri: Uri?, multiShare: Boolean, intent: Intent, referrer: String?,
                                                       userPrefs: SharedPreferences, intentAction: String?, viewing: Boolean,
                                                       drawerItem: DrawerItem?) {
    Dorderio.configRepository.fetchConfig()

    // The batch path runs only when there is no single URI, the intent is a multi-share and the
    // clip data holds at least two items. Otherwise a lone clip item goes through the single-file
    // path below.
    if (uri == null && multiShare && (intent.clipData?.itemCount ?: 0) > 1) {
        val clipData = intent.clipData ?: return
        val mimeTypes = if (clipData.description != null)
            (0 until clipData.description.mimeTypeCount).map { clipData.description.getMimeType(it) }
        else emptyList()

        if (if (mergeToolsEnabled()) {
                mimeTypes.firstOrNull() != "*/*" &&
                        mimeTypes.any { it != "application/pdf" && !it.startsWith("image") }
            } else mimeTypes.size > 1 || mimeTypes.firstOrNull() != "application/pdf"
        ) {
            // Reuses the TTF prompt text by replacing "TTF" with "PDF".
            toast(stringFor(R.string.please_select_a_ttf_file).replace("TTF", "PDF"))
            finish()
            return
        }

        val uris = (0 until clipData.itemCount).map {
            // An item without a URI aborts the whole batch. Because map is inline, the return
            // exits handleFile itself.
            clipData.getItemAt(it)?.uri ?: run {
                toastResource(R.string.unsupported_file_format)
                finish()
                return
            }
        }

        val files = LinkedHashMap<File, String?>()
        // Copying runs on the background dispatcher and fills files in URI order. A true result
        // ends handling here.
        if (withContext(backgroundDispatcher()) { copySharedUris(uris, referrer, files) }) return

        // Only users without premium, without PDF access, with merge tools on and not signed in
        // reach the sign-in gate. Everyone else goes straight to handleMultipleFiles.
        if (!hasPremiumAccess() && !hasPdfAccess() && mergeToolsEnabled() && !isSignedIn) {
            requestPdfPermission(viewing, files, intentAction)
            return
        }

        if (handleMultipleFiles(files, intentAction, userPrefs)) finishConversion(false)
        else finish()
        return
    }

    // Two distinct cache files are reserved: the primary copy target and a fallback that
    // copyFromIntent may use instead.
    val pdfFile = pdfCacheFile()
    val fallbackFile = pdfCacheFile()
    val trusted = referrerAllowed(referrer)
    val (file, originalPath) = copyFromIntent(
        intent,
        file = pdfFile,
        trusted = trusted,
        showProgress = true,
        onDownload = { call -> FileConversionCallFunction().invoke(this, call) },
        onExtension = { extension ->
            Analytics.track(
                if (viewing) "Open file" else "Share file with us",
                mapOf("via" to intentAction, "referrer" to referrer, "extension" to extension)
            )
        },
        fallbackFile = fallbackFile,
        onName = { name -> FileConversionTextFunction().invoke(this, name) }
    )

    // Remember where the copied file originally came from
    if (isAlive() && file != null && originalPath != null)
        // The key is the prefix plus the copied file's path, so each cached copy maps to its own
        // origin.
        userPrefs.putString("prefsKeyOriginalPathForPath_" + file.path, originalPath)

    // If the activity died during the copy, the copy is deleted so no orphan stays in the cache.
    if (!isAlive()) {
        file?.deleteSafe()
        return
    }

    if (file == null) {
        toastResource(R.string.the_selected_file_seems_to_be_missing)
        finish()
        return
    }

    when (file.extension) {
        "ai", "doc", "ppt", "docx", "pptx" -> {
            // valueOf throws IllegalArgumentException unless Format has a constant named like each
            // upper-cased extension listed above, for example "docx" to DOCX.
            val format = ConvertToPdfService.Format.valueOf(file.extension.upperCased())
            Analytics.track("Convert $format", mapOf("via" to intentAction))
            if (hasPremiumAccess()) {
                val serviceIntent = IntentFactory.create(this, ConvertToPdfService::class.java,
                    "index" to format.ordinal, "item" to file.path
                ).setData(null)
                launchService(serviceIntent)
            } else requirePremium { startConvertToPdfService(format, file, drawerItem) }
            // Runs on both branches, without waiting for the service or the premium prompt.
            completeConversion(viewing, PdfConvertService.Action.MERGE_PDF.isFreeTool && mergeToolsEnabled())
        }
        "pdf" -> {
            // Set by onOptionSelected and read by onSelectionDismissed, so a dismissal that
            // follows a choice keeps the file.
            val madeSelection = AtomicBoolean()
            yieldToUi()
            // Options are: edit, view, then every PDF action in declaration order
            val dialog = listDialog(
                stringFor(R.string.select_an_option),
                listOf(
                    stringFor(editPdfOptionRes()),
                    stringFor(if (annotationsEnabled()) R.string.view_annotate_sign else R.string.view)
                ) + PdfConvertService.Action.values().map { it.convertTitle }
            ) { which ->
                onOptionSelected(madeSelection, file, userPrefs, originalPath, intentAction, intent, viewing, drawerItem, which)
            }.showSafely()

            // showSafely can return null. In that case no dismiss listener is attached and this
            // path never deletes the copied file.
            if (dialog != null) {
                // Publishes the dialog's list view through pdfActions.actionList.
                pdfActions.actionList.set(dialog.findViewById<View>(androidx.appcompat.R.id.select_dialog_listview))
                dialog.setOnDismissListener { onSelectionDismissed(madeSelection, file) }
            }
        }
        else -> {
            toastResource(R.string.unsupported_file_format)
            file.deleteSafe()
            finish()
        }
    }
}

private fun FileConversionActivity.onOptionSelected(madeSelection: AtomicBoolean, file: File, userPrefs: SharedPreferences,
                                                    originalPath: String?, via: String?, intent: Intent, viewing: Boolean,
                                                    item: DrawerItem?, which: Int) {
    // Must be set before any branch so the dialog's dismiss listener does not delete the file that
    // is now in use.
    madeSelection.set(true)
    when (which) {
        0 -> {
            setFilePath(file.path)
            if (hasPremiumAccess()) {
                openProject(Project.fromFile(projectId, userPrefs, file.name, projectId, originalPath), via, true, true)
            } else {
                // Captures projectId at selection time, because the premium callback may run
                // later.
                val id = projectId
                requirePremium(onDismiss = { finish() }) { openProjectFromFile(id, userPrefs, file, originalPath, via) }
            }
        }
        1 -> {
            setFilePath(file.path)
            // The third argument is true only when the intent data came from this app's own
            // fileprovider authority.
            openPdf(file, via, intent.data?.authority == "$packageName.fileprovider", originalPath, showOptions = false)
        }
        else -> {
            // Offsets by the two fixed options, so which = 2 selects Action.values()[0], matching
            // the dialog's list order.
            val action = PdfConvertService.Action.values()[which - 2]
            Analytics.track("Convert PDF", mapOf("via" to via, "action" to action.asAnalyticsValue()))
            // The gate applies unless the user has premium, or the action is a free tool with free
            // tools enabled and PDF access. For example, a signed-in user with free tools on but
            // no PDF access still hits the premium prompt.
            if (!hasPremiumAccess() && (!action.isFreeTool || !freeToolsEnabled() || !hasPdfAccess())) {
                if (action.isFreeTool && freeToolsEnabled() && !isSignedIn) {
                    // Cancelling clears madeSelection and reopens the picker. Success defers the
                    // action to a later activity.
                    requireSignIn(true, { resetAndRetry(madeSelection) }) { deferPdfAction(viewing, action, file) }
                    return
                }
                requirePremium { startPdfActionAndNotify(action, file, item) }
                // Called right after the prompt is shown, not after premium is granted.
                finishConversion(viewing)
            } else {
                // Drops any dismiss listener on the progress dialog, such as the one
                // showDownloadProgress installs that cancels and finishes, before redirecting.
                progressDialog?.setOnDismissListener(null)
                val onRedirected = { startPdfServiceAndFinish(action, file) }
                // While viewing, the PDFS tab is opened. Otherwise the convert screen is opened.
                // Either way the service starts once the redirect completes.
                if (viewing) RedirectTarget.TAB.open(this, "PDFS", onRedirected = onRedirected)
                else RedirectTarget.CONVERT.open(this, onRedirected = onRedirected)
            }
        }
    }
}

/**
 * Closing the download dialog cancels the OkHttp call and finishes the activity. Nothing is
 * installed if no dialog exists.
 */
internal fun FileConversionActivity.showDownloadProgress(call: Call) {
    showProgressDialog(R.string.this_may_take_a_while, R.string.downloading_file)
    val dialog = progressDialog
    if (dialog != null)
        dialog.setOnDismissListener {
            call.cancel()
            finish()
        }
}

/**
 * Does nothing when the activity cannot be resolved to a toolbar activity. Failures inside the
 * launched coroutine are caught by launchCatching.
 */
private fun launchSharedFilesConversion(files: Map<File, String?>, via: String?, activity: Activity) {
    val toolbarActivity = activity.toToolbarActivity()
    if (toolbarActivity != null)
        toolbarActivity.lifecycleScope.launchCatching { toolbarActivity.convertSharedFiles(files, via) }
}

internal fun FileConversionActivity.showFetchingFile(name: String) {
    progressDialog?.updateMessage(formattedString(R.string.fetching_file_s, name))
}

/**
 * Deletes the copy and finishes only when the dialog closed without a choice.
 */
private fun FileConversionActivity.onSelectionDismissed(madeSelection: AtomicBoolean, file: File) {
    if (!madeSelection.get()) {
        file.deleteSafe()
        finish()
    }
}

private fun FileConversionActivity.openProjectFromFile(id: String?, userPrefs: SharedPreferences, file: File,
                                                       originalPath: String?, via: String?) {
    openProject(Project.fromFile(id, userPrefs, file.name, id, originalPath), via, true, true)
}

/**
 * The action is queued for the activity Dorderio supplies, because this activity finishes straight
 * after sign-in.
 */
private fun FileConversionActivity.deferPdfAction(viewing: Boolean, action: PdfConvertService.Action, file: File) {
    Dorderio.runWithActivity { activity -> startPdfAction(action, file, activity) }
    finishAfterSignIn(viewing, true)
}

private fun FileConversionActivity.resetAndRetry(madeSelection: AtomicBoolean) {
    madeSelection.set(false)
    reopenPicker()
}

/**
 * The data is cleared so the intent carries the file only through the "item" path.
 */
private fun startPdfAction(action: PdfConvertService.Action, file: File, activity: Activity) {
    val intent = IntentFactory.create(activity, PdfConvertService::class.java,
        "index" to action.ordinal, "item" to file.path
    ).setData(null)
    activity.launchService(intent)
}

private fun FileConversionActivity.startPdfActionAndNotify(action: PdfConvertService.Action, file: File, item: DrawerItem?) {
    val intent = IntentFactory.create(this, PdfConvertService::class.java,
        "index" to action.ordinal, "item" to file.path
    ).setData(null)
    launchService(intent)

    // The drawer item, which may be null, is posted on the default EventBus after the service
    // launch.
    EventBus.getDefault().post(item)
}

private fun FileConversionActivity.startPdfServiceAndFinish(action: PdfConvertService.Action, file: File) {
    val intent = IntentFactory.create(this, PdfConvertService::class.java,
        "index" to action.ordinal, "item" to file.path
    ).setData(null)
    launchService(intent)
    // Finishing follows the launch, so the service intent is sent while the activity is still
    // alive.
    finish()
}

private fun FileConversionActivity.startConvertToPdfService(format: ConvertToPdfService.Format,
                                                            file: File, item: DrawerItem?) {
    val intent = IntentFactory.create(this, ConvertToPdfService::class.java,
        "index" to format.ordinal, "item" to file.path
    ).setData(null)
    launchService(intent)
    // Same EventBus post as startPdfActionAndNotify, but for office-format conversion.
    EventBus.getDefault().post(item)
}
