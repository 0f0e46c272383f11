/*
 * Helpers route the outcomes of an S3 upload. The body forwards straight to doUploadFileToS3, a
 * failed signing request falls back to uploadFileWithFallback, and failure or cancellation are
 * reported through the completion callback. The BooleanRef, FloatRef and ObjectRef holders are
 * passed on by reference, so every stage reads and updates the same fallback, progress and call
 * state.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResult
import com.dorderio.core.util.logError
import java.io.File
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.CoroutineScope
import okhttp3.Call
import org.json.JSONObject

/**
 * Runs in the caller's CoroutineScope, which is the implicit receiver for doUploadFileToS3, and
 * passes every argument on unchanged.
 */
internal suspend fun CoroutineScope.uploadFileToS3Body(
  file: File,
  type: String,
  folder: String,
  logUrl: Boolean,
  confirmedExtension: String?,
  projectId: String?,
  bucket: String?,
  bucketRootFolder: String?,
  progress: ((progress: Float) -> Boolean)?,
  completion: ((result: FileUpload, url: String?, key: String?, tooLarge: Boolean) -> Unit)?
) {
  doUploadFileToS3(
    file,
    type,
    folder,
    logUrl,
    confirmedExtension,
    projectId,
    bucket,
    bucketRootFolder,
    progress,
    completion
  )
}

/**
 * Reports FAILED with the given url and key and tooLarge false, and does nothing when completion
 * is null.
 */
internal suspend fun uploadFileToS3Failed(
  completion: ((FileUpload, String?, String?, Boolean) -> Unit)?,
  url: String,
  key: String
) = completion?.invoke(FileUpload.FAILED, url, key, false)

internal suspend fun uploadFileToS3Unsigned(
  response: ApiResult<JSONObject>,
  logPath: String,
  fallbackInProgress: BooleanRef,
  cachedFile: File,
  folder: String,
  url: String,
  key: String,
  fileName: String,
  mimeType: String,
  userId: String?,
  hash: String?,
  projectId: String?,
  progressValue: FloatRef,
  progress: ((progress: Float) -> Boolean)?,
  completion: ((FileUpload, url: String?, key: String?, Boolean) -> Unit)?,
  call: ObjectRef<Call>?
) {
  // Only the status of the signing response is used here; its data is ignored on this path.
  logError("Could not sign upload, ${response.status}: $logPath")
  uploadFileWithFallback(
    fallbackInProgress,
    cachedFile,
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
    call
  )
}

/**
 * key may be null and is handed to finishUpload as is, together with CANCELED and the shared
 * flags.
 */
internal suspend fun uploadFileToS3Cancelled(
  url: String,
  key: String?,
  fallbackInProgress: BooleanRef?,
  done: BooleanRef,
  logPath: String,
  completion: ((FileUpload, url: String?, key: String?, Boolean) -> Unit)?,
  cachedFile: File?
) = finishUpload(fallbackInProgress, done, logPath, completion, cachedFile, FileUpload.CANCELED, url, key)
