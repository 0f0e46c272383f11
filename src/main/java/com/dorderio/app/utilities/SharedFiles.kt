package com.dorderio.app.utilities

import android.app.Activity
import android.content.SharedPreferences
import androidx.annotation.StringRes
import com.dorderio.app.model.Project
import com.dorderio.app.model.saveProject
import com.dorderio.app.network.PdfMergeService
import com.dorderio.core.base.appContext
import com.dorderio.core.util.IntentFactory
import com.dorderio.core.util.createAlert
import com.dorderio.core.util.launchService
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toastResource
import com.solrelix.dorderio.R
import java.io.File

// What the program does with the files that other apps hand it (see FileConversionActivity).

/** True when the account may annotate and sign PDFs. */
fun annotationsEnabled(): Boolean = canEditPdf()

/** The name of the option that edits a PDF. */
@StringRes
fun editPdfOptionRes(): Int = R.string.edit_pdf

/** True when the account may use the PDF tools that are free. */
fun freeToolsEnabled(): Boolean = canConvertFiles()

/** True when shared PDFs and images may be merged into one PDF. */
fun mergeToolsEnabled(): Boolean = canConvertFiles()

/** True when the user may work on PDFs. */
fun hasPdfAccess(): Boolean = canEditPdf()

/** True when a web file that [referrer] hands over may be downloaded: only from the program itself. */
fun referrerAllowed(referrer: String?): Boolean = referrer?.contains(appContext.packageName) == true

/** Runs [onUnlocked] for a user with a paid plan; anyone else gets the upgrade offer, then [onDismiss]. */
fun Activity.requirePremium(onDismiss: (() -> Unit)? = null, onUnlocked: () -> Unit) {
    if (hasPremiumAccess()) return onUnlocked()
    openUpgrade("PDF tools")
    onDismiss?.invoke()
}

/**
 * Runs [onSignedIn] for a signed-in user; anyone else is asked to sign in first, which opens the
 * sign-in screen and then runs [onSignedIn]; turning it down runs [onCancel] when [cancellable].
 */
fun Activity.requireSignIn(cancellable: Boolean, onCancel: () -> Unit, onSignedIn: () -> Unit) {
    if (isSignedIn) return onSignedIn()
    showDialog(createAlert(this, getString(R.string.sign_in_to_continue)) {
        positiveButton(R.string.sign_in) {
            reportLogin(this@requireSignIn)
            onSignedIn()
        }
        if (cancellable) negativeButton(android.R.string.cancel) { onCancel() }
    })
}

/** Merges the shared PDF [files], in their order, into one PDF; false when one of them is no PDF. */
@Suppress("UNUSED_PARAMETER")
fun Activity.handleMultipleFiles(files: Map<File, String?>, via: String?, prefs: SharedPreferences): Boolean {
    if (files.isEmpty() || files.keys.any { it.extension != "pdf" }) {
        toastResource(R.string.unsupported_file_format)
        return false
    }
    Analytics.track("Merge shared PDFs", mapOf("via" to via, "count" to files.size))
    launchService(IntentFactory.create(this, PdfMergeService::class.java,
        PdfMergeService.EXTRA_PATHS to files.keys.map { it.path }.toTypedArray()))
    return true
}

/**
 * Opens the PDF [project] that was handed over [via] another app; with [save], it is kept among the
 * user's projects first, and with [finish], this activity ends.
 */
fun Activity.openProject(project: Project, via: String?, save: Boolean, finish: Boolean) {
    if (save) saveProject(project, updateLists = true)
    Analytics.track("Open PDF", mapOf("source" to via))
    RedirectTarget.PDF.open(this, project.id, "options")
    if (finish) finish()
}

/**
 * Views the PDF [file] that was handed over [via] another app ([originalPath] is where it came
 * from); one that isn't the program's [ownFile] becomes one of the user's projects. With
 * [showOptions], the PDF opens on its options.
 */
fun Activity.openPdf(file: File, via: String?, ownFile: Boolean, originalPath: String?, showOptions: Boolean = true) {
    val project = Project.fromFile(file.path, usagePrefs, file.name, file.path, originalPath)
    if (!ownFile) saveProject(project, updateLists = true)
    Analytics.track("View PDF", mapOf("source" to via))
    RedirectTarget.PDF.open(this, project.id, if (showOptions) "options" else "view")
    finish()
}
