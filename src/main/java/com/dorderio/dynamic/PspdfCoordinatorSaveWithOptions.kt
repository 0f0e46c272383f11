/*
 * Offers a save-to-downloads snackbar and saves the document with new options. saveWithOptions
 * records the password on the project and attaches a rebuilt document. It then stores or removes
 * the encoded password in usage preferences and hides the loading state. Finally it saves through
 * the PDF fragment unless re-rendering reports a failure.
 */
package com.dorderio.dynamic

import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.fragments.PrefsWriter
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.exportPdf
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.Prefs
import com.dorderio.core.base.colorOf
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.encode
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import java.io.File
import java.lang.ref.WeakReference

fun showSaveOffer(showSaving: Boolean, coordinator: PspdfCoordinator, saveToDownloads: Boolean) {
    coordinator.offerSaveToDownloads(showSaving, saveToDownloads)
}

fun PspdfCoordinator.offerSaveToDownloads(showSaving: Boolean, saveToDownloads: Boolean) {
    if (!saveToDownloads || showSaving) return

    // The snackbar action holds the coordinator only weakly, so openPdfTools does nothing once the
    // coordinator has been collected.
    val weakRef = WeakReference(this)
    val action = {
        openPdfTools(weakRef)
    }

    val fragment = pagerOf?.hostFragment()
    // The offer counts as failed when the host is not a ScreenFragment or showSnackbar returns
    // null.
    val failed = fragment !is ScreenFragment || fragment.showSnackbar(
        messageRes = R.string.done,
        backgroundColor = fragment.colorOf(R.color.green),
        actionTextRes = R.string.save_to_downloads,
        action = action
    ) == null

    // Fall back to the activity when no screen fragment could show the snackbar
    if (failed) {
        pagerOf?.hostActivity()?.let { activity ->
            activity.showSnackbar(
                messageRes = R.string.done,
                backgroundColor = activity.colorOf(R.color.green),
                actionTextRes = R.string.save_to_downloads,
                action = action
            )
        }
    }
}

fun PspdfCoordinator.openPdfTools(ref: WeakReference<PspdfCoordinator>) {
    (ref.get() ?: return).activity?.exportPdf(project)
}

suspend fun PspdfCoordinator.saveWithOptions(saveOptions: DocumentSaveOptions, document: PdfDocument, andRerender: Boolean) {
    val newPassword = saveOptions.password
    project.updatePassword(newPassword.orEmpty())
    val path = project.filePath()
    val file = File(path)
    // An empty permission set sends the file through PspdfDocument.prepareFile before the document
    // is attached.
    val secure = saveOptions.permissions.isEmpty()
    var preparedFile = file
    if (secure) {
        // A missing activity ends the whole save here, and again at the attach step.
        preparedFile = PspdfDocument.prepareFile(activity ?: return, file, null, project.documentName())
    }

    project.attachDocument(
        PspdfDocument(
            activity ?: return,
            preparedFile,
            project.documentName(),
            newPassword?.isEmpty() == true,
            document
        )
    )

    // Passwords are stored under a key built from the file path, and a null password removes that
    // key instead of storing an empty value.
    if (newPassword != null) {
        Prefs.putString(usagePrefs(), "prefsKeyPdfPasswordForPath_${project.filePath()}", newPassword.encode())
    } else {
        val preferences = usagePrefs()
        PrefsWriter.removeKey("prefsKeyPdfPasswordForPath_", project.filePath(), preferences)
    }

    // When re-rendering, no update event is sent here, and hidePspdfDocument receives the
    // completion callback instead.
    if (!andRerender)
        CommandEvent("cmdUpdateProject", project = project).send()

    (pagerOf?.hostActivity()?.setLoadingState(View.GONE)
        ?: ((pagerOf?.hostFragment() as? ScreenFragment)?.setLoadingState(View.GONE)))

    @Suppress("UNCHECKED_CAST")
    val doneSaving = SaveWithOptionsFunction(secure) as (PspdfCoordinator, Boolean) -> Unit

    // Saving goes ahead unless re-rendering reported a failure
    val failure = if (andRerender) hidePspdfDocument(doneSaving)?.let { onDocumentLoadFailed(it) } else null
    // If pdfFragment is null, doneSaving still runs with true.
    if (failure == null) {
        pdfFragment?.save()
        doneSaving(this, true)
    }
}
