package com.dorderio.app.utilities

import android.app.Activity
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorderio.app.AuthenticationActivity
import com.dorderio.app.BottomTab
import com.dorderio.app.activity.AvailableCreditActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.Event
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfImportService
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.launchService
import java.io.File

/** One import of the PDF at [url] (the app's copy of the file [name]), as its status events carry it. */
data class PdfImportRequest(val url: String, val name: String)

/** Whether this is the PDF app (the PDF editor), whose screens convert and open any document. */
val isPdfApp: Boolean get() = isPdfEditorApp()

/** Whether the PDF terms must be accepted before a PDF is imported ("pdf_terms_required"). */
val pdfTermsRequired: Boolean get() = pdfFeatureEnabled("pdf_terms_required")

/** Whether the PDF terms count as accepted until the user says otherwise ("pdf_terms_accepted_by_default"). */
val pdfTermsAcceptedByDefault: Boolean get() = pdfFeatureEnabled("pdf_terms_accepted_by_default")

/** Whether the app is navigated through its drawer: no bottom tab is shown. */
val usesDrawerNavigation: Boolean get() = BottomTab.entries.none { it.availability() }

private fun pdfFeatureEnabled(key: String): Boolean =
    com.dorderio.app.network.ConfigRepository.stored()?.optJSONObject("features")?.optBoolean(key, false) ?: false

/** Imports the PDF at [uri] as an editable design ([PdfImportService]). */
fun ToolbarActivity.startPdfImport(uri: Uri) {
    launchService(intentFor<PdfImportService>().setData(uri))
}

/** Forgets what was kept about the import of the PDF at [url]. */
fun forgetPdfImport(url: String) {
    userPrefs.edit()
        .remove("prefsKeyNameForUrl_$url")
        .remove("prefsKeyPdfReadyForSubmissionForUrl_$url")
        .remove("prefsKeyPdfSwappedFontsForUrl_$url")
        .remove("prefsKeyPdfRealFontsForUrl_$url")
        .apply()
}

/** Asks the user to sign in, for [reason]; the screen hears back in onActivityResult (1122). */
fun Fragment.promptSignIn(reason: Int) {
    startActivityForResult(createIntent(requireContext(), AuthenticationActivity::class.java, "index" to reason), 1122)
}

/** Hands [event], which the screen doesn't handle, to its activity: the main screen hides or shows its bottom tabs. */
fun ToolbarActivity.handleEvent(event: Event) {
    val tabs = (this as? MainActivity)?.bottomTabs ?: return
    when (event.command) {
        "cmdHideBottomNavigation" -> tabs.visibility = View.GONE
        "cmdShowBottomNavigation" -> tabs.visibility = View.VISIBLE
    }
}

/** Opens the credit packs, [credit] credits at least, for [reason]. */
fun Activity.buyCredits(credit: Int, reason: String) {
    startActivity(intentFor<AvailableCreditActivity>("argRequiredCredit" to credit, "argReason" to reason))
}

/** Opens the upgrade offer for [reason]. */
fun Activity.showUpgrade(reason: String) = openUpgrade(reason)

/**
 * Opens the document at [uri] in the PDF app ([via] says where it was picked): a PDF comes in as a
 * project and opens; any other kind that [ConvertToPdfService] takes is turned into a PDF first.
 * [onOpened] gets the document's kind.
 */
fun Fragment.convertAndOpenDocument(uri: Uri, via: String, onOpened: (extension: String) -> Unit) {
    val activity = activity as? AppCompatActivity ?: return
    val format = ConvertToPdfService.Format.values().firstOrNull { it.mimeType == activity.contentResolver.getType(uri) }
    if (format != null)
        activity.launchService(activity.intentFor<ConvertToPdfService>("index" to format.ordinal).setData(uri))
    else
        activity.importPdf(uri, via, "open") { project -> activity.openPdf(project, via) }
    onOpened(format?.name?.lowercase() ?: "pdf")
}

/** [contactSupport], saying whether the app's logs go along ([attachLogs]). */
fun Activity.contactSupport(attachLogs: Boolean, addData: (org.json.JSONObject) -> Unit) =
    contactSupport { details -> details.put("attach_logs", attachLogs); addData(details) }

/**
 * Merges the PDFs [files] (the app's copies, with the names they were picked under), in their order,
 * into one named [name] (the first file's, when none), on the device ([com.dorderio.app.network.PdfMergeService]);
 * a file that isn't a PDF stops the merge, and [onFailed] hears its name.
 */
@Suppress("UNUSED_PARAMETER")
fun ToolbarActivity.mergePdfs(files: Map<File, String>, name: String?, prefs: SharedPreferences, onFailed: (String) -> Unit) {
    files.entries.firstOrNull { it.key.extension.lowercase() != "pdf" }?.let { return onFailed(it.value) }
    Analytics.track("Merge picked PDFs", mapOf("count" to files.size))
    launchService(createIntent(this, com.dorderio.app.network.PdfMergeService::class.java,
        com.dorderio.app.network.PdfMergeService.EXTRA_PATHS to files.keys.map { it.path }.toTypedArray(),
        com.dorderio.app.network.PdfMergeService.EXTRA_NAME to name))
}
