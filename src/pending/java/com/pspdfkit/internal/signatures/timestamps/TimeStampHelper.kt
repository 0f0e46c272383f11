package com.pspdfkit.internal.signatures.timestamps

import android.util.Base64
import com.pspdfkit.internal.jni.NativeDigitalSignatureBinaryResult
import com.pspdfkit.internal.jni.NativeTimestampAuthorityInfo
import com.pspdfkit.internal.jni.NativeTimestamper
import com.pspdfkit.signatures.timestamp.TimestampData
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/**
 * Creates timestamp request for given timestamp data that will be used to query for the signed timestamp.
 */
internal fun TimestampData.createTimestampRequest(signedData: ByteArray): TimestampRequest {
    val jsonRequest = NativeTimestamper.generateTimestampRequest(
        NativeTimestampAuthorityInfo(this.url, this.username, this.password),
        signedData,
        true,
    )
    // The native call returns the request as a JSON string. Decoding throws if it does not match
    // TimestampRequest.
    return Json.decodeFromString(TimestampRequest.serializer(), jsonRequest)
}

/**
 * Writes the base64 decoded timestamp [TimestampRequest.data] into a file.
 */
internal fun TimestampRequest.writeDecodedTo(tempFile: File) {
    // Base64.DEFAULT accepts line breaks in the input. Malformed base64 throws
    // IllegalArgumentException.
    val bytes = Base64.decode(this.data, Base64.DEFAULT)
    FileOutputStream(tempFile).apply {
        write(bytes)
        close()
    }
}

/**
 * Returns a file with this string as a name in the given directory.
 */
internal fun String.fileIn(dir: File) = File(dir, this).apply {
    // Any file already at this path is removed first. The returned File may not exist until
    // something writes to it.
    if (exists()) {
        delete()
    }
}

/**
 * Performs `POST` request to the [TimestampRequest.url] with [Content-Type][TimestampRequest.contentType] set
 * to the request's content type. The request body is the content of [tempFile].
 */
internal fun TimestampRequest.post(tempFile: File): Response =
    OkHttpClient().newCall(
        Request.Builder()
            .url(url)
            .post(tempFile.asRequestBody())
            .addHeader("Content-Type", contentType)
            .build(),
    ).execute()

/**
 * Creates a [TimestampTokenResponse] from [TimestampRequest.requestId], [responseCode] and [timestampToken],
 * encodes it and deserializes to the
 * [NativeDigitalSignatureBinaryResult][com.pspdfkit.internal.jni.NativeDigitalSignatureBinaryResult]
 */
internal fun TimestampRequest.toTokenResult(
    responseCode: Int,
    timestampToken: String,
): NativeDigitalSignatureBinaryResult {
    // Carries this request's requestId so the native side can match the token to the request it
    // generated.
    val tokenResponse = TimestampTokenResponse(this.requestId, responseCode, timestampToken)
    return NativeTimestamper.deserializeTimestampToken(
        Json.encodeToString(TimestampTokenResponse.serializer(), tokenResponse),
    )
}
