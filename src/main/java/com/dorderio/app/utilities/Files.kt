package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/** The bytes of this file as Base64 text on one line. */
fun File.fileToBase64(): String = Base64.encodeToString(readBytes(), Base64.NO_WRAP)

/** The size of this file in megabytes (2^20 bytes); 0 when it does not exist. */
val File.fileSizeMb: Double get() = length() / (1024.0 * 1024.0)

/** The folder that downloaded files go to: the app's own Downloads folder, else its files folder. */
fun Context.downloadFolder(): File =
    (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(filesDir, "downloads")).also { it.mkdirs() }

/** A folder, made if missing, in the cache for the files that conversions write. */
fun createConversionDir(context: Context): File = File(context.cacheDir, "conversions").also { it.mkdirs() }

/**
 * An intent that opens [file] in an app that views its type, handing over a content URI of the
 * app's file provider with read access. With [newTask] the intent starts its own task, as an
 * intent fired from a notification or a service must.
 */
fun intentForFile(context: Context, file: File, newTask: Boolean): Intent {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"

    return Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, mimeType)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .apply { if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
}
