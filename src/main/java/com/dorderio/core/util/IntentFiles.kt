package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

private val fetchClient by lazy { OkHttpClient() }

/**
 * Copies the file that [intent] hands over (a file, a content or a web address) into [folder],
 * telling its name to [message] when [showProgress] and a web download's call to [onDownload]; the
 * copy goes to [onFetched] on the UI thread, null when it could not be read.
 */
fun ComponentActivity.fetchFile(
    intent: Intent,
    folder: File,
    showProgress: Boolean,
    message: (String) -> Unit,
    onDownload: ((Call) -> Unit)? = null,
    onFetched: (File?) -> Unit
) {
    val uri = intent.uri
    lifecycleScope.launch {
        val name = uri?.let { displayName(it) }
        if (showProgress && name != null) message(name)
        val file = if (uri == null || name == null) null else withContext(ioDispatcher) {
            try {
                folder.mkdirs()
                val target = File(folder, name)
                if (uri.scheme == "http" || uri.scheme == "https") {
                    val call = fetchClient.newCall(Request.Builder().url(uri.toString()).build())
                    onDownload?.let { withContext(kotlinx.coroutines.Dispatchers.Main) { it(call) } }
                    call.execute().use { response ->
                        val body = response.body
                        if (!response.isSuccessful || body == null) null
                        else target.also { f -> f.outputStream().use { body.byteStream().copyTo(it) } }
                    }
                } else {
                    contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
                    target
                }
            } catch (e: Exception) {
                null
            }
        }
        onFetched(file)
    }
}

/** The name of the file at [uri], as its provider or its path gives it. */
private fun ComponentActivity.displayName(uri: Uri): String? =
    (if (uri.scheme == "content") contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0)?.substringAfterLast('/') else null
    } else null) ?: uri.lastPathSegment?.substringAfterLast('/')

/**
 * Copies the file that [intent] hands over into [file]'s folder under its own name (under
 * [fallbackFile]'s name with its extension when that fails), telling its [onName] when
 * [showProgress], its [onExtension], and a web download's call to [onDownload] (web files only
 * when [trusted]); [file] and [fallbackFile] give way to the copy. The copy and where it came from;
 * no copy when it could not be read.
 */
suspend fun Context.copyFromIntent(
    intent: Intent,
    file: File,
    trusted: Boolean,
    showProgress: Boolean,
    onDownload: (Call) -> Unit,
    onExtension: (String) -> Unit,
    fallbackFile: File,
    onName: (String) -> Unit
): Pair<File?, String?> {
    val uri = intent.uri ?: return null to null
    val web = uri.scheme == "http" || uri.scheme == "https"
    if (web && !trusted) return null to null
    val name = (if (uri.scheme == "content") contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0)?.substringAfterLast('/') else null
    } else null) ?: uri.lastPathSegment?.substringAfterLast('/') ?: file.name
    if (showProgress) onName(name)
    val extension = name.substringAfterLast('.', "").ifEmpty {
        MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri) ?: intent.type).orEmpty()
    }.lowercase()
    onExtension(extension)
    val originalPath = if (uri.scheme == "file") uri.path else uri.toString()
    val copy = withContext(ioDispatcher) {
        file.delete()
        fallbackFile.delete()
        listOf(File(file.parentFile, if (name.endsWith(".$extension", ignoreCase = true)) name else "$name.$extension"), File(fallbackFile.parentFile, fallbackFile.nameWithoutExtension + "." + extension)).firstNotNullOfOrNull { target ->
            try {
                if (web) {
                    val call = fetchClient.newCall(Request.Builder().url(uri.toString()).build())
                    withContext(Dispatchers.Main) { onDownload(call) }
                    call.execute().use { response ->
                        val body = response.body
                        if (!response.isSuccessful || body == null) null
                        else target.also { f -> f.outputStream().use { body.byteStream().copyTo(it) } }
                    }
                } else contentResolver.openInputStream(uri)!!.use { input -> target.also { f -> f.outputStream().use { input.copyTo(it) } } }
            } catch (e: Exception) {
                null
            }
        }
    }
    return copy to originalPath
}
