/*
 * Streams a file as an OkHttp request body while reporting upload progress. The progress listener
 * can cancel mid-stream by returning false, which ends the upload as CANCELED through
 * finishUpload.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.logDebug
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class UploadRequestBody(
  private val file: File,
  private val mediaType: String,
  private val url: String,
  private val key: String,
  private val progressValue: FloatRef,
  private val logPath: String,
  private val progress: ((progress: Float) -> Boolean)?,
  private val fallbackInProgress: BooleanRef,
  private val done: BooleanRef,
  private val completion: ((FileUpload, url: String?, key: String?, Boolean) -> Unit)?
) : RequestBody() {

  override fun contentType() = mediaType.toMediaTypeOrNull()

  override fun contentLength() = file.length()

  override fun writeTo(sink: BufferedSink) {
    var cancelled = false

    file.source().use { source ->
      var totalRead = 0L
      var read: Long

      // Stops writing as soon as the progress listener asks to cancel
      while (source.read(sink.buffer, 2048L).also { read = it } != -1L) {
        totalRead += read
        // Fraction of bytes sent, for example 4096 of 8192 bytes gives 0.5; an empty file never
        // enters the loop, so no division by zero occurs here.
        progressValue.element = totalRead / file.length().toFloat()
        logDebug("Upload progress: ${String.format(Locale.US, "%.2f", progressValue.element * 100)}% : $logPath")
        sink.flush()

        // Cancelling needs a listener that returns false; with a null listener the call yields
        // null, which is not false, so the upload continues.
        if (progressValue.element <= 1f && progress?.invoke(progressValue.element) == false) {
          cancelled = true
          break
        }
      }
    }

    // Finishing happens only after use has closed the file source.
    if (cancelled)
      finishUpload(fallbackInProgress, done, logPath, completion, file, FileUpload.CANCELED, url, key)
  }
}
