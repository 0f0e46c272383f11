package com.dorderio.core.util

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import java.io.File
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
        if (cursor.moveToFirst()) cursor.getString(0) else null
    } else null) ?: uri.lastPathSegment?.substringAfterLast('/')
