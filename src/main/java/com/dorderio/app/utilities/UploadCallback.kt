/*
 * Handles the OkHttp result of one upload attempt. A success closes the response and finishes as
 * COMPLETED, an error status logs the body and switches to uploadFileWithFallback, and a transport
 * failure logs and goes to retryUploadFileToS3. The shared done flag turns callbacks that arrive
 * after the upload has finished into no-ops.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.readableErrorBody
import com.dorderio.core.util.logError
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.ObjectRef
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadCallback(
  private val done: BooleanRef,
  private val logPath: String?,
  private val fallbackInProgress: BooleanRef,
  private val file: File,
  private val folder: String,
  private val url: String,
  private val key: String,
  private val fileName: String,
  private val mimeType: String,
  private val userId: String?,
  private val hash: String?,
  private val projectId: String?,
  private val progressValue: FloatRef,
  private val progress: ((progress: Float) -> Boolean)?,
  private val completion: ((FileUpload, url: String?, key: String?, Boolean) -> Unit)?,
  private val call: ObjectRef<Call>?
) : Callback {

  override fun onFailure(call: Call, e: IOException) {
    if (done.element) return

    // logPath is asserted non-null here, so it must be set whenever a network failure can arrive.
    logUploadException(e, logPath!!, false)
    // Passes the holder this.call rather than the OkHttp call argument, so the retry works with
    // the same holder this callback was built with.
    retryUploadFileToS3(
      fallbackInProgress,
      file,
      folder,
      url,
      key,
      logPath,
      fileName,
      mimeType,
      userId,
      hash,
      projectId,
      progressValue,
      progress,
      completion,
      this.call
    )
  }

  override fun onResponse(call: Call, response: Response) {
    // An ignored response is still closed so its connection is released; the return yields the
    // Unit from close.
    if (done.element) return response.close()

    if (response.isSuccessful) {
      // The body is not read on success, so the response is closed before finishing.
      response.close()
      finishUpload(fallbackInProgress, done, logPath, completion, file, FileUpload.COMPLETED, url, key)
    } else {
      logError(Exception(
        "Upload failed with error, ${response.code} for $logPath: ${response.body?.string().readableErrorBody}"
      ))

      uploadFileWithFallback(
        fallbackInProgress,
        file,
        folder,
        url,
        key,
        logPath,
        fileName,
        mimeType,
        userId,
        hash,
        projectId,
        progressValue,
        progress,
        completion,
        this.call
      )
    }
  }
}
