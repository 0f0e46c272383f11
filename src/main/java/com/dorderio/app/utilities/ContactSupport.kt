package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import androidx.core.content.FileProvider
import com.solrelix.dorderio.R
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Opens an e-mail to support about [support]: its subject names the kind of issue, its body holds
 * the details as JSON (the user, the app, the device, and whatever [emailExtra], [modifyData] and
 * [addData] put in). [attachLogs] attaches the app's recent log; [rollbar] also files the issue
 * with the crash reporter.
 */
fun Activity.contactSupport(
    support: Support = Support.LIVE_BUG,
    reason: String? = null,
    error: Throwable? = null,
    attachLogs: Boolean = false,
    attachDetails: Boolean = false,
    rollbar: Boolean = false,
    emailExtra: ((Any?) -> Unit)? = null,
    modifyData: ((JSONObject) -> Unit)? = null,
    attachment: File? = null,
    addData: ((JSONObject) -> Unit)? = null
) {
    val data = JSONObject()
    reason?.let { data.put("reason", it) }
    error?.let { data.put("error", it.toString()) }
    emailExtra?.invoke(data)
    modifyData?.invoke(data)
    addData?.invoke(data)

    data.put("user_id", userId)
    data.put("company_id", companyId)
    data.put("app_version", packageManager.getPackageInfo(packageName, 0).versionName)
    if (attachDetails) {
        data.put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
        data.put("android", Build.VERSION.RELEASE)
        data.put("locale", appLocale.toString())
    }

    if (rollbar)
        CrashReporter.logException(error ?: Exception("Support request ${support.name}: $data"))
    Analytics.track("Contact support", mapOf("type" to support.name, "reason" to data.optString("reason")))

    val subject = "${getString(support.subjectId)} (${appName()})"
    val body = "\n\n\n" + data.toString(2)
    val address = getString(R.string.support_at_app_com)
    val logs = attachment ?: if (attachLogs) writeLogFile() else null

    val intent = if (logs != null) {
        Intent(Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "$packageName.fileprovider", logs))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
    }
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, body)

    try {
        startActivity(Intent.createChooser(intent, getString(R.string.send_to_support)))
    } catch (e: ActivityNotFoundException) {
        Logger.log("No app sends e-mail to support")
        toastError()
    }
}

/** Opens an e-mail to support about [support] with [file] attached; [addData] adds the details. */
fun Activity.sendSupport(support: Support, attachDetails: Boolean, file: File?, addData: (JSONObject) -> Unit) =
    contactSupport(support, attachDetails = attachDetails, addData = addData, attachment = file)

/** Opens an e-mail to support about [reason], with the [error] that led to it. */
fun Activity.contactSupport(reason: String, error: Throwable? = null) = contactSupport(Support.LIVE_BUG, reason, error)

/** Opens an e-mail to support about [error]. */
fun Activity.contactSupport(error: Throwable) = contactSupport(Support.LIVE_BUG, error = error)

/** Writes this process's recent log lines to a file in the cache; null when the log can't be read. */
private fun Activity.writeLogFile(): File? = try {
    val file = File(File(cacheDir, "support").apply { mkdirs() }, "log.txt")
    val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "2000", "--pid=${Process.myPid()}"))
    process.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    file.takeIf { it.length() > 0 }
} catch (e: IOException) {
    Logger.log("Could not read the log: $e")
    null
}

/** Opens an e-mail to support about [support], see [sendSupport]; [addData] adds the details. */
fun Activity.submitSupport(support: Support, attachDetails: Boolean, addData: (JSONObject) -> Unit) =
    sendSupport(support, attachDetails, null, addData)

/**
 * Opens an e-mail to support about [subject] from an unhappy user, naming the [attachments] that
 * support is to get with it, then runs [onSent].
 */
fun Activity.supportEmail(subject: String, attachments: Array<String> = emptyArray(), onSent: () -> Unit) {
    contactSupport(Support.UNHAPPY, reason = subject, attachDetails = true) { data ->
        if (attachments.isNotEmpty()) data.put("attachments", org.json.JSONArray(attachments.toList()))
    }
    onSent()
}
