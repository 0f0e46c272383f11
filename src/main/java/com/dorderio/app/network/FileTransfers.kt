package com.dorderio.app.network

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.dorderio.app.ApiUrls
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

private val transferClient by lazy { OkHttpClient() }

/** Copies the file at [uri] into the app's "pdfs" folder, under its display name. */
internal fun Context.copyIntoApp(uri: Uri): File {
    if (uri.scheme == "file") return File(uri.path.orEmpty())
    val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0)?.substringAfterLast('/') else null
    } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    val target = File(File(filesDir, "pdfs").also { it.mkdirs() }, name)
    contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
    return target
}

/** Uploads [file] ([mimeType]) with the form [fields] to the back-end's [endpoint]; its answer, or null on failure. */
internal fun uploadFile(file: File, mimeType: String, endpoint: String, fields: Map<String, String> = emptyMap()): JSONObject? {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody(mimeType.toMediaType()))
        .apply { fields.forEach { (name, value) -> addFormDataPart(name, value) } }
        .build()
    val (json, status) = FirestarterK.execute(
        JSONObject::class, null, ApiUrls.baseUrl, endpoint, MethodType.POST, body,
        doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = true
    )
    return if (status / 100 == 2) json else null
}

/** Downloads [url] into [target]; the file, or null on failure. */
internal fun downloadFile(url: String, target: File): File? = try {
    transferClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
        val body = response.body
        if (!response.isSuccessful || body == null) null
        else target.also { file -> file.outputStream().use { body.byteStream().copyTo(it) } }
    }
} catch (e: IOException) {
    null
}

/** What an error answer says, for the logs: its "error" or "message" when it is JSON, else its text. */
internal val String?.readableErrorBody: String
    get() {
        val text = this?.trim().orEmpty()
        val json = try { JSONObject(text) } catch (e: org.json.JSONException) { null }
        return json?.optString("error")?.ifEmpty { null } ?: json?.optString("message")?.ifEmpty { null } ?: text
    }
