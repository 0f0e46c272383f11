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
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.model.saveProject
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.copyIntoApp
import com.dorderio.core.activity.ToolbarActivity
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
 * [onImported]. With [checkPassword], a password-protected PDF first asks for its password.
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
