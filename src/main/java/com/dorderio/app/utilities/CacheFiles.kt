package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import com.dorderio.core.base.appContext
import java.io.File

/** Writes [text] to a new file with the [extension] in the app's cache, and returns it. */
fun writeToFile(text: String, extension: String): File =
    File.createTempFile("text_", ".$extension", appContext.cacheDir).apply { writeText(text) }

/** A new, empty file for a PDF in the app's cache: each call gives another. */
fun pdfCacheFile(): File =
    File.createTempFile("pdf_", ".pdf", File(appContext.cacheDir, "pdfs").apply { mkdirs() })

/** The cache folder that holds the resized copies of files being uploaded; null when it can't be made. */
fun uploadTempFolder(): File? =
    File(appContext.cacheDir, "upload").takeIf { it.isDirectory || it.mkdirs() }

/** The size of this file in megabytes. */
fun File.sizeInMb(): Double = fileSizeMb

/** This file's bytes in Base64. */
fun File.toBase64(): String = fileToBase64()

/** The name of the file at this URL or path: its last segment, without query or fragment. */
fun String.toFileName(): String = substringBefore('#').substringBefore('?').trimEnd('/').substringAfterLast('/')

/** The MIME type of files with the [extension] ("pdf", "JPG", ...), or null when it is unknown. */
fun mimeTypeFromExtension(extension: String): String? =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())

/**
 * Writes this bitmap to the file [name] in [folder] at the JPEG [quality] (a PNG for a ".png" name, which
 * keeps its transparency), and returns the file.
 */
fun Bitmap.saveToFile(name: String, folder: File, quality: Int): File {
    folder.mkdirs()
    val file = File(folder, name)
    val format = if (name.endsWith(".png", ignoreCase = true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
    file.outputStream().use { compress(format, quality, it) }
    return file
}
