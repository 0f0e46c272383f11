/*
 * Uploads a file to object storage in the background and reports how it ended. uploadFile picks a
 * MIME type and starts the work on the IO dispatcher. doUploadFileToS3 asks the back-end at
 * upload/sign for a signed URL and streams the file there with a PUT, or hands an unsigned answer
 * to uploadFileToS3Unsigned. uploadFileWithFallback puts the file through the AWS client instead,
 * and finishUpload delivers the result. The steps share mutable Ref holders for the fallback flag,
 * the done flag, the progress fraction and the pending call, so each step sees what the others
 * set.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.dorderio.app.ApiUrls
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.apiResultOf
import com.dorderio.core.base.Prefs
import com.dorderio.core.util.httpClient
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchTask
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logWarning
import java.io.File
import java.io.FilterInputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * How an upload ended, as passed to the completion callbacks; the companion holds the HTTP client
 * for the signed PUT.
 */
enum class FileUpload {
    COMPLETED,
    FAILED,
    CANCELED;

    companion object {
        /**
         * Built from the shared httpClient, so its other settings carry over; reads and writes may
         * each take up to 30 minutes, and the whole call is cut off after one hour.
         */
        val HTTP_CLIENT: OkHttpClient = httpClient.newBuilder().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.MINUTES)
            writeTimeout(30, TimeUnit.MINUTES)
            callTimeout(1, TimeUnit.HOURS)
        }.build()
    }
}

/** The storage bucket that uploads go to when the caller names none. */
private const val DEFAULT_BUCKET = "media.uploads.example"

/**
 * Uploads [file] to storage under "[folder]/[subfolder]/<name>[confirmedExtension]" in [bucket],
 * in the background: [progressListener] hears the sent fraction (false cancels), and [completion]
 * hears how it ended, with the file's address in the storage and its key. [logUrl] logs where the file went.
 */
fun uploadFile(
    context: Context,
    file: File,
    subfolder: String,
    logUrl: Boolean,
    confirmedExtension: String?,
    projectId: String? = null,
    bucket: String? = null,
    folder: String? = null,
    progressListener: ((progress: Float) -> Boolean)? = null,
    completion: (result: FileUpload, url: String, key: String, tooLarge: Boolean) -> Unit
) {
    // A leading dot is stripped once: confirmedExtension .pdf or pdf both give pdf, and when it is
    // null file.extension is used, so a.png gives png.
    val extension = (confirmedExtension ?: ".${file.extension}").removePrefix(".")
    val type = mimeTypeFromExtension(extension) ?: "application/octet-stream"
    launchTask(ioDispatcher) {
        // The inner callback may report a null URL or key; these reach completion as empty
        // strings.
        uploadFileToS3Body(file, type, subfolder, logUrl, confirmedExtension, projectId, bucket, folder, progressListener) { result, url, key, tooLarge ->
            completion(result, url.orEmpty(), key.orEmpty(), tooLarge)
        }
    }
}

/**
 * Asks the back-end to sign a PUT of [file] ([type]) under its key, then streams it there
 * ([UploadRequestBody], [UploadCallback]); an unsigned answer or a failed PUT goes on through
 * [uploadFileWithFallback].
 */
internal suspend fun doUploadFileToS3(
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
    // An empty user id counts as none: the file name then starts with anonymous, and the storage
    // client way adds no user metadata.
    val user = userId.ifEmpty { null }
    val hash = userHash
    // confirmedExtension is appended as given; for example, user u1 at millisecond 1234 with no
    // confirmedExtension and file a.pdf gives u1-1234.pdf.
    val fileName = "${user ?: "anonymous"}-${System.currentTimeMillis()}${confirmedExtension ?: ".${file.extension}"}"
    val bucketName = bucket ?: DEFAULT_BUCKET
    // Null parts are dropped: root folder r and folder docs give r/docs/u1-1234.pdf, and no root
    // folder gives docs/u1-1234.pdf.
    val key = listOfNotNull(bucketRootFolder, folder, fileName).joinToString("/")
    // The object's address in the storage that the setting names
    val url = "${ApiUrls.storageUrl}$bucketName/$key"
    val logPath = if (logUrl) url else key
    // These holders are passed by reference into the request body, callback and fallback.
    // fallbackInProgress marks that the storage client way has begun, and done lets the result be
    // reported once. progressValue keeps the last fraction, and call holds the PUT so the fallback
    // can cancel it.
    val fallbackInProgress = BooleanRef()
    val done = BooleanRef()
    val progressValue = FloatRef()
    val call = ObjectRef<Call>()

    // The sign request names the bucket, key and content type, and includes the project only when
    // one is given.
    val body = FormBody.Builder()
        .add("bucket", bucketName)
        .add("key", key)
        .add("contentType", type)
        .apply { projectId?.let { add("projectId", it) } }
        .build()
    val (json, status) = withContext(ioDispatcher) {
        FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "upload/sign", MethodType.POST, body,
            doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
    }
    val response = apiResultOf(json, status)
    // A URL is taken only from a successful answer; a missing url field reads as an empty string
    // through optString, and ifEmpty turns that into null.
    val signedUrl = if (response.isSuccess) response.result?.optString("url")?.ifEmpty { null } else null
    // Without a signed URL the upload goes on through uploadFileToS3Unsigned and returns here, so
    // no PUT is made.
    if (signedUrl == null) {
        uploadFileToS3Unsigned(response, logPath, fallbackInProgress, file, folder, url, key, fileName, type, user, hash,
            projectId, progressValue, progress, completion, call)
        return
    }

    val request = Request.Builder()
        .url(signedUrl)
        .put(UploadRequestBody(file, type, url, key, progressValue, logPath, progress, fallbackInProgress, done, completion))
        .build()
    // The call is stored before it is enqueued, so uploadFileWithFallback can cancel the PUT
    // through this holder.
    call.element = FileUpload.HTTP_CLIENT.newCall(request)
    call.element.enqueue(UploadCallback(done, logPath, fallbackInProgress, file, folder, url, key, fileName, type, user, hash,
        projectId, progressValue, progress, completion, call))
}

/**
 * The second way up: the storage client puts [file] under [key] itself. Once this way failed too,
 * the upload ends as [FileUpload.FAILED].
 */
internal fun uploadFileWithFallback(
    fallbackInProgress: BooleanRef,
    file: File,
    folder: String,
    url: String,
    key: String,
    logPath: String?,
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
    val done = BooleanRef()
    // A second entry, once the storage client way has begun, ends the upload as FAILED rather than
    // trying again.
    if (fallbackInProgress.element) {
        finishUpload(fallbackInProgress, done, logPath, completion, file, FileUpload.FAILED, url, key)
        return
    }
    // The flag is set before the PUT is cancelled, so any later entry takes the branch above.
    fallbackInProgress.element = true
    call?.element?.cancel()
    logDebug("Uploading through the storage client, $fileName ($mimeType) in $folder: $logPath")

    // The bucket is the first path segment after storageUrl: a url of storageUrl followed by
    // b1/docs/f.pdf gives b1.
    val bucket = url.removePrefix(ApiUrls.storageUrl).substringBefore('/')
    val prefs = Prefs.get(null as String?)
    // Credentials come from the s3_key and s3_secret preferences and are empty strings when unset.
    val client = AmazonS3Client(BasicAWSCredentials(Prefs.getString(prefs, "s3_key").orEmpty(), Prefs.getString(prefs, "s3_secret").orEmpty()))
    client.setEndpoint(ApiUrls.storageUrl)
    // Path-style access puts the bucket in the path under storageUrl, the same layout that url
    // has.
    client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())

    var cancelled = false
    // The length is at least 1, so an empty file gives a fraction of 0 rather than a division by
    // zero.
    val length = file.length().coerceAtLeast(1L)
    var sent = 0L
    // Once the progress callback has asked to cancel, the next read throws, which aborts
    // putObject.
    val input = object : FilterInputStream(file.inputStream()) {
        override fun read(): Int {
            if (cancelled) throw IOException("Upload canceled")
            return super.read()
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (cancelled) throw IOException("Upload canceled")
            return super.read(b, off, len)
        }
    }
    val request = PutObjectRequest(bucket, key, input, null)
        .withMetadata(ObjectMetadata().apply {
            contentLength = file.length()
            contentType = mimeType
            userId?.let { addUserMetadata("user", it) }
            projectId?.let { addUserMetadata("project", it) }
        })
    // Bytes sent are summed: for a 200-byte file, events of 50 and 100 give 0.25 and then 0.75,
    // capped at 1. When the callback returns false, cancelled is set.
    request.generalProgressListener = ProgressListener { event ->
        sent += event.bytesTransferred
        progressValue.element = (sent.toFloat() / length).coerceAtMost(1f)
        if (!cancelled && progress?.invoke(progressValue.element) == false) cancelled = true
    }
    // A put that finishes after a cancel request still counts as CANCELED. Coroutine cancellation
    // is rethrown, and other errors are logged and end as FAILED unless a cancel was asked for.
    val result = try {
        client.putObject(request)
        if (cancelled) FileUpload.CANCELED else FileUpload.COMPLETED
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        if (cancelled) FileUpload.CANCELED else {
            logUploadException(e, logPath.orEmpty(), true)
            FileUpload.FAILED
        }
    }
    finishUpload(fallbackInProgress, done, logPath, completion, file, result, url, key)
}

/** A PUT that no answer came to: the upload is tried once more, through the storage client. */
internal fun retryUploadFileToS3(
    fallbackInProgress: BooleanRef,
    file: File,
    folder: String,
    url: String,
    key: String,
    logPath: String?,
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
    // Progress starts over at 0 before the second attempt.
    progressValue.element = 0f
    uploadFileWithFallback(fallbackInProgress, file, folder, url, key, logPath, fileName, mimeType, userId, hash, projectId,
        progressValue, progress, completion, call)
}

/** Ends the upload once with [state]: later results find [done] set and are dropped. */
internal fun finishUpload(
    fallbackInProgress: BooleanRef?,
    done: BooleanRef,
    logPath: String?,
    completion: ((FileUpload, url: String?, key: String?, Boolean) -> Unit)?,
    cachedFile: File?,
    state: FileUpload,
    url: String,
    key: String?
) {
    if (done.element) return
    done.element = true
    logDebug("Upload $state${if (fallbackInProgress?.element == true) " (storage client)" else ""}: $logPath, ${cachedFile?.length()} bytes")
    // From here tooLarge is always false.
    completion?.invoke(state, url, key, false)
}

/** Logs an upload that failed at [logPath]; [fallback] tells whether the storage client's way failed. */
internal fun logUploadException(e: Exception, logPath: String, fallback: Boolean) =
    logWarning("Upload ${if (fallback) "through the storage client " else ""}failed: $logPath", e)
