package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import com.dorderio.app.model.Event
import com.dorderio.app.model.EventData
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchTask
import java.io.File

/** The request code with which [pickFontFile] hands the picked file back to the activity. */
const val REQUEST_PICK_FONT_FILE = 9004

/** The types of font files; many apps give fonts no type of their own, hence the binary one. */
private val fontMimeTypes = arrayOf(
    "font/ttf", "font/otf", "font/sfnt", "application/x-font-ttf", "application/x-font-otf",
    "application/font-sfnt", "application/vnd.ms-opentype", "application/octet-stream"
)

/** Lets the user pick a font file; it comes back to onActivityResult with [REQUEST_PICK_FONT_FILE]. */
fun Activity.pickFontFile() {
    val intent = fontFileIntent()
    try {
        startActivityForResult(intent, REQUEST_PICK_FONT_FILE)
    } catch (e: ActivityNotFoundException) {
        Logger.log("No app can pick a font file")
        toastError()
    }
}

/** The intent that lets the user pick a font file. */
fun fontFileIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
    .addCategory(Intent.CATEGORY_OPENABLE)
    .setType("*/*")
    .putExtra(Intent.EXTRA_MIME_TYPES, fontMimeTypes)

/**
 * Uploads the font file that the user picked ([data], the picker's answer) to storage. How it goes
 * is told on the event bus, each time with [extras] (the caller's, to which the file's "fileName"
 * is added) as the event's data: "cmdFileUploadProgress" with an [EventData], then
 * "cmdFileUploaded" with the file's address ([Event.url], [Event.key]) and name ([Event.fileName]),
 * or "cmdFileUploadFail".
 */
fun Activity.uploadPickedFile(data: Intent?, extras: Bundle) {
    val uri = data?.data ?: return
    val context = applicationContext
    launchTask(ioDispatcher) {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0)?.substringAfterLast('/') else null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "font.ttf"
        val file = File(File(context.cacheDir, "fonts").also { it.mkdirs() }, name)
        val copied = runCatching {
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        }.isSuccess
        extras.putString("fileName", name)
        if (!copied) return@launchTask Event("cmdFileUploadFail", data = extras).post()
        Event("cmdFileUploadProgress", data = extras, obj = EventData("cmdFileUploadProgress", file.path, indeterminate = true)).post()
        uploadFile(context, file, "fonts", false, ".${file.extension}", progressListener = { progress ->
            Event("cmdFileUploadProgress", data = extras, obj = EventData("cmdFileUploadProgress", file.path, progress = (progress * 100).toInt())).post()
            true
        }) { result, url, _, _ ->
            if (result == FileUpload.COMPLETED)
                Event("cmdFileUploaded", data = extras, url = url, key = url, fileName = name).post()
            else
                Event("cmdFileUploadFail", data = extras).post()
        }
    }
}
