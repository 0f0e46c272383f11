package com.dorderio.app.utilities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.PdfEditRedirectActivity
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.model.saveProject
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.Format
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.copyIntoApp
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.dynamic.fillPages
import com.dorderio.core.util.display
import com.dorderio.core.util.AlertBuilder
import androidx.core.content.FileProvider
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchService
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Cancels every notification of the file service [T]. */
inline fun <reified T : NotificationService> Context.cancelAllNotifications() =
    NotificationService.cancel(this, T::class.java, NotificationService.CANCEL_ALL)

/** Cancels the notification [id] of the file service [T]. */
inline fun <reified T : NotificationService> Context.cancelNotification(id: Int) =
    NotificationService.cancel(this, T::class.java, id)

/** Cancels the notification that the file service [T] shows for the file at [url]. */
inline fun <reified T : NotificationService> Context.cancelNotificationFor(url: String) =
    NotificationService.cancelFor(this, T::class.java, url)

private fun pdfFeature(key: String): Boolean =
    ConfigRepository.stored()?.optJSONObject("features")?.optBoolean(key, true) ?: true

/** Whether PDFs may be converted into other formats on the back-end ("pdf_conversion" in the configuration). */
fun pdfConversionEnabled(): Boolean = pdfFeature("pdf_conversion")

/** Whether other formats may be converted into PDFs on the back-end ("to_pdf_conversion" in the configuration). */
fun toPdfConversionEnabled(): Boolean = pdfFeature("to_pdf_conversion")

/** Tells the user that the tool needs a paid plan and opens the upgrade offer. */
fun Fragment.showPlanRequired() {
    toast(R.string.upgrade_to_use_this_feature)
    activity.openUpgrade("PDF tools")
}

/** Runs [block] once the app may read and write the user's files, asking for that first if needed. */
fun Activity.withFilePermission(block: () -> Unit) {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
        block()
    else
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, permission), 5002)
}

/**
 * Converts [project]'s PDF to [format] and saves the result: through its uploaded copy when it has
 * one, else by uploading it first. False when the app must first be allowed to save files (asked
 * for under request code 9001).
 */
fun Fragment.exportPdf(project: Project, format: ExportFormat, source: String): Boolean {
    val activity = activity ?: return false
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(arrayOf(permission), 9001)
        return false
    }
    Analytics.track("Export PDF", mapOf("format" to format.name, "source" to source))
    val pages = project.pages.indices.toList().ifEmpty { (0 until project.pageCount().coerceAtLeast(0)).toList() }.toIntArray()
    if (project.url.isNotEmpty()) {
        launchService(activity, PdfExportService.newIntent(activity, project, project.url, project.title, format, pages))
    } else {
        val action = when (format) {
            ExportFormat.PDF -> PdfConvertService.Action.SPLIT_PDF
            ExportFormat.JPG -> PdfConvertService.Action.PDF_TO_JPG
            ExportFormat.PNG -> PdfConvertService.Action.PDF_TO_PNG
            ExportFormat.DOC -> PdfConvertService.Action.PDF_TO_DOC
            ExportFormat.SMALL_PDF -> PdfConvertService.Action.SHRINK_PDF
        }
        launchService(activity, activity.intentFor<PdfConvertService>("index" to action.ordinal, "item" to project.filePath, "PAGES" to pages))
    }
    return true
}

/** Deletes the app's own copy of the file at [path] (a copy in its cache or "pdfs" folder). */
fun Fragment.removeCachedFile(path: String) {
    val context = context ?: return
    val file = File(path)
    val parent = file.parentFile?.canonicalPath ?: return
    if (parent.startsWith(context.cacheDir.canonicalPath) || parent == File(context.filesDir, "pdfs").canonicalPath)
        file.delete()
}

/**
 * Brings the PDF at [uri] into the app as a project (in [folderId], when given) and hands it to
 * [onImported]. With [checkPassword], a password-protected PDF first asks for its password, and is
 * imported once it is unlocked.
 */
fun androidx.appcompat.app.AppCompatActivity.importPdf(
    uri: Uri,
    source: String,
    reason: String,
    folderId: Long? = null,
    checkPassword: Boolean = true,
    onImported: (Project) -> Unit
) {
    lifecycleScope.launch {
        val file = try {
            withContext(ioDispatcher) { copyIntoApp(uri) }
        } catch (e: Exception) {
            toast(R.string.the_selected_file_seems_to_be_missing)
            return@launch
        }
        val locked = checkPassword && withContext(ioDispatcher) {
            try {
                PDDocument.load(file).close()
                false
            } catch (e: InvalidPasswordException) {
                true
            } catch (e: Exception) {
                false
            }
        }
        if (locked) {
            // The import goes on with the app's copy once its password is taken off ("cmdPdfUnlocked")
            registerForEvents(object {
                fun onEventMainThread(event: CommandEvent) {
                    if (event.command != "cmdPdfUnlocked" || event.item != file.absolutePath) return
                    unregisterFromEvents(this)
                    importPdf(Uri.fromFile(file), source, reason, folderId, false, onImported)
                }
            })
            startActivity(intentFor<PdfPasswordActivity>("item" to file.absolutePath, "index" to FileAction.ENTER_PASSWORD.ordinal))
            return@launch
        }
        Analytics.track("Import PDF", mapOf("source" to source, "reason" to reason))
        val project = Project.forFile(file.absolutePath).also { project -> folderId?.let { project.folderId = it } }
        saveProject(project)
        onImported(project)
    }
}

/** Opens an e-mail to support about a failed PDF job; [addData] adds its details. */
fun Activity.contactSupport(addData: (JSONObject) -> Unit) {
    val details = JSONObject().put("app", AppInfo.appName)
    addData(details)
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_SUBJECT, getString(Support.LIVE_BUG.subjectId))
        .putExtra(Intent.EXTRA_TEXT, details.toString(2))
    try {
        startActivity(intent)
    } catch (e: android.content.ActivityNotFoundException) {
        toast(R.string.you_dont_have_any_apps_capable_of_opening_this_type_of_file)
    }
}

/** Whether the plan unlocks secured PDFs (its PDF security tools). */
fun canUnlockPdfs(): Boolean = hasPdfSecurityAccess()

/** Whether the plan imports PDFs as editable designs without limit (Plus and Premium). */
fun hasUnlimitedPdfImports(): Boolean = hasPlusPlan() || hasPremiumPlan()

/** Whether the user pays with credits: an account that has some. */
fun usesCredits(): Boolean = !hasUnlimitedPdfImports() && credits() > 0

/** Whether PDF imports take credits (ten pages each) and stay within the size limit ("pdf_import_credits"). */
fun limitsPdfImportsByCredits(): Boolean = pdfFeature("pdf_import_credits")

/** Whether a secured PDF goes without the offer to unlock it ("skip_pdf_unlock_upsell", off unless set). */
fun skipsPdfUnlockUpsell(): Boolean =
    ConfigRepository.stored()?.optJSONObject("features")?.optBoolean("skip_pdf_unlock_upsell", false) ?: false

/** Opens the upgrade offer, saying why ([reason]). */
fun Activity?.showUpsell(reason: String) = openUpgrade(reason)

/** The document viewed goes on being shown; while [active], the screens show [project] anew. */
fun Activity?.continueWithPdf(active: Boolean, project: Project) {
    if (this != null && active) CommandEvent("cmdUpdateProject", project = project).send()
}

/** A continue button that asks for an upgrade shows the lock; one that continues shows none. */
fun android.widget.TextView.updateButtonStyle() =
    setCompoundDrawablesRelativeWithIntrinsicBounds(if (text == context.getString(R.string.get_pro_plus)) R.drawable.ic_lock_24dp else 0, 0, 0, 0)

/**
 * Imports [project]'s PDF as an editable design, through the same import as a PDF handed to the
 * app; [source] names where it was asked for, [justEdited] that it was being viewed just now.
 */
fun Activity.importPdf(project: Project, source: String, justEdited: Boolean) {
    Analytics.track("Import PDF", mapOf("source" to source, "reason" to if (justEdited) "viewer" else "list"))
    startActivity(Intent(this, PdfEditRedirectActivity::class.java).setData(Uri.fromFile(File(project.filePath))))
}

/** Saves a copy of [project]'s PDF to the device's downloads; the user is told where it went. */
fun Activity.exportPdf(project: Project) {
    val source = File(project.filePath)
    if (!source.exists()) {
        toast(R.string.the_selected_file_seems_to_be_missing)
        return
    }
    val (file, uri) = Format.PDF.prepareOutput(this, project.title.ifEmpty { source.nameWithoutExtension })
    val written = if (uri == null) source.copyTo(file, overwrite = true) else PdfSaver(this).use { it.write(source, uri) }
    toast(if (written != null) R.string.done else R.string.we_could_not_process_your_request_at_this_time)
}

/** What an opened PDF holds that its export can keep or drop. */
class PdfContents(
    private val secured: Boolean,
    private val redactions: Boolean,
    private val annotations: Boolean,
    private val forms: Boolean
) {
    fun isSecured() = secured
    fun hasRedactions() = redactions
    fun hasAnnotations() = annotations
    fun hasForms() = forms
}

/**
 * Reads what the PDF [file] holds (with [password], else [project]'s), with PDFBox, on the IO
 * dispatcher when [onIo]; null when it can't be opened.
 */
suspend fun openPdf(context: Context, file: File, password: String, project: Project?, onIo: Boolean): PdfContents? {
    suspend fun read(): PdfContents? = try {
        com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context)
        PDDocument.load(file, password.ifEmpty { project?.password.orEmpty() }).use { doc ->
            val subtypes = doc.pages.flatMap { page -> page.annotations.map { it.subtype } }
            PdfContents(
                secured = doc.isEncrypted,
                redactions = "Redact" in subtypes,
                annotations = subtypes.any { it != "Widget" && it != "Link" && it != "Redact" },
                forms = doc.documentCatalog.acroForm?.fields?.isNotEmpty() == true
            )
        }
    } catch (e: Exception) {
        com.dorderio.core.util.logException(e)
        null
    }
    return if (onIo) withContext(ioDispatcher) { read() } else read()
}

/**
 * Exports [project]'s PDF: as it is ([raw]) with the pages [pages], the password and flattening
 * asked for, saved to the downloads (or into [folder]) or shared when [share]; otherwise converted
 * to [format] by the export service.
 */
fun ToolbarActivity.exportPdf(
    project: Project,
    pages: List<Int>,
    format: ExportFormat?,
    folder: File?,
    share: Boolean,
    newPassword: String?,
    setPassword: Boolean,
    flattenAnnotations: Boolean,
    flattenRedactions: Boolean,
    flattenForms: Boolean,
    encrypt: Boolean,
    raw: Boolean
) {
    if (!raw && format != null && format != ExportFormat.PDF) {
        launchService(this, PdfExportService.newIntent(this, project, project.url, project.title, format, pages.toIntArray()))
        return
    }
    lifecycleScope.launch {
        val selection = pages.toIntArray().takeIf { it.size < project.pageCount() }
        val saved = with(com.dorderio.dynamic.PspdfTools) {
            save(
                File(project.filePath), project.password, project, newPassword, setPassword, false, encrypt,
                flattenAnnotations, flattenRedactions, flattenForms, selection,
                forExport = true, forSharing = share || folder != null, forConversion = false, forImport = false, prefs = defaultPrefs
            )
        }
        @Suppress("UNCHECKED_CAST")
        val fallbackName = PdfToolsFallbackValueFunction() as () -> String
        val name = project.title.ifEmpty(fallbackName)
        when {
            saved == null -> AlertBuilder(this@exportPdf).apply { PdfToolsAlertFunction().invoke(this) }.display()
            folder != null -> {
                saved.copyTo(File(folder.apply { mkdirs() }, "$name.pdf"), overwrite = true)
                toast(R.string.done)
            }
            share -> startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@exportPdf, "$packageName.fileprovider", saved))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                name
            ))
            else -> toast(R.string.done)
        }
    }
}

/** The alert of a raw PDF export that failed. */
fun configureAlert(builder: AlertBuilder): Any {
    builder.message = builder.ctx.getString(R.string.pdf_export_failed)
    builder.positiveButton(android.R.string.ok) {}
    return Unit
}

/** The name that a PDF without a title is exported under. */
fun fallbackValue(): String = "document"

/** The folder of the app's own PDFs. */
fun lazyValue(): File = pdfFolder(com.dorderio.core.base.appContext)

/**
 * Offers the export of [project]'s PDF as it is (the raw PDF sheet) once its pages are known: a PDF
 * on the device is read there, a missing one is downloaded from its URL first.
 */
fun ToolbarActivity.handleRawPdf(project: Project) {
    @Suppress("UNCHECKED_CAST")
    val showSheet = PdfRawHandlerFunction() as (ToolbarActivity, String) -> Any?
    val onPages: (Project?) -> Unit = { loaded -> if (loaded != null && loaded.pages.isNotEmpty()) showSheet(this, loaded.toJson()) }
    if (!File(project.filePath).exists()) fillPages(project, true, null, onPages)
    else project.loadPages(this) { loaded ->
        if (loaded == null || loaded.pages.isEmpty())
            alertCompat(R.string.unsupported_file_format, R.string.unable_to_read_selected_pdf) { PdfFillPagesFunction().invoke(this) }.display()
        else onPages(loaded)
    }
}
