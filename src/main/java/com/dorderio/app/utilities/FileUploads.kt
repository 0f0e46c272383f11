package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.ApiUrls
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.logWarning
import com.solrelix.dorderio.R
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Puts [file] in the back-end's storage, in [bucket] under "[folder]/[type]/<file name>", on this
 * thread. [progressListener] hears the part sent (0 to 1) and stops the upload by answering false;
 * [completion] hears the result, the file's address and its key.
 */
fun uploadFile(
    context: Context,
    file: File,
    type: String,
    logUrl: Boolean,
    confirmedExtension: String?,
    bucket: String,
    folder: String,
    progressListener: ((Float) -> Boolean)? = null,
    completion: (FileUpload, String, String, Boolean) -> Unit
) {
    val key = "$folder/$type/${file.name}"
    val url = "${ApiUrls.storageUrl}$bucket/$key"
    if (logUrl) Logger.log("Uploading ${file.name} to $url")
    var cancelled = false
    val body = object : RequestBody() {
        override fun contentType() = mimeTypeFromExtension(confirmedExtension?.removePrefix(".") ?: file.extension)?.toMediaTypeOrNull()

        override fun contentLength() = file.length()

        override fun writeTo(sink: BufferedSink) {
            file.source().use { source ->
                var sent = 0L
                var read: Long
                while (source.read(sink.buffer, 8192L).also { read = it } != -1L) {
                    sent += read
                    sink.flush()
                    if (progressListener?.invoke(sent / file.length().toFloat()) == false) {
                        cancelled = true
                        throw IOException("Upload cancelled")
                    }
                }
            }
        }
    }
    val state = try {
        FileUpload.HTTP_CLIENT.newCall(Request.Builder().url(url).put(body).build()).execute().use {
            if (it.isSuccessful) FileUpload.COMPLETED else FileUpload.FAILED
        }
    } catch (e: IOException) {
        if (cancelled) FileUpload.CANCELED else {
            logWarning("Upload of ${file.name} failed: ${e.message}")
            FileUpload.FAILED
        }
    }
    completion(state, url, key, false)
}

/** Tells the user that a file that he picked can't be read. */
fun Context.reportFileError() = iToastRes(this, R.string.the_selected_file_seems_to_be_missing)
