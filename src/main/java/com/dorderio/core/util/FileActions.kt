package com.dorderio.core.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import android.util.Log
import com.dorderio.core.base.appContext
import java.io.File

/** Deletes [file], a folder with all it holds, then calls [onRemoved] whether or not it was there. */
fun removeFile(file: File, onRemoved: (() -> Unit)?) {
    if (file.exists() && !file.deleteRecursively())
        L.log(Log.WARN, "Could not remove ${file.path}")
    onRemoved?.invoke()
}

/** Tells the media store of [file], so that galleries and file pickers list it. */
fun scanFile(file: File) = MediaScannerConnection.scanFile(appContext, arrayOf(file.absolutePath), null, null)

/**
 * Opens the file at [path] in an app that shows it, through the program's file provider; when the
 * file is not on the device, its [url] is opened instead.
 */
fun Fragment.openFile(path: String, url: String) {
    val context = context ?: return
    val file = File(path)
    val intent = if (file.exists()) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file), type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else Intent(Intent.ACTION_VIEW, Uri.parse(url))
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        L.log(Log.WARN, e)
        context.openUrl(url)
    }
}
