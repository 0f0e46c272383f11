package com.dorderio.app.network

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import org.json.JSONObject
import java.io.File

/**
 * A file format that a design or a PDF is downloaded, shared or saved in: its file [extension],
 * [mimeType], the download qualities it offers, and where its files go. What each format may be
 * used for without an upgrade is read from the "export" part of the app's configuration; without
 * a configuration everything that could need an upgrade needs one.
 */
enum class Format(
    val extension: String,
    val mimeType: String,
    /** The quality that a download gets unless the user picks another. */
    val defaultQuality: String,
    /** The format's own higher quality, which may need an upgrade. */
    val quality: String
) {
    PDF("pdf", "application/pdf", "standard", "print"),
    JPG("jpg", "image/jpeg", "standard", "high"),
    PNG("png", "image/png", "standard", "high"),
    DOC("doc", "application/msword", "standard", "standard"),
    GIF("gif", "image/gif", "standard", "high"),
    MP4("mp4", "video/mp4", "720p", "1080p"),
    WEBM("webm", "video/webm", "720p", "1080p");

    /** The download option offered first: the default quality. */
    val defaultOption: String get() = defaultQuality

    /** The format's name in the configuration and in analytics: "pdf", "jpg", ... */
    fun key(): String = name.lowercase()

    /** The name of the printing feature in the configuration's feature lists. */
    fun printFeature(): String = "print"

    /** The name of the merging feature in the configuration's feature lists. */
    fun mergeFeature(): String = "merge"

    /** The name of the downloading and sharing feature in the configuration's feature lists. */
    fun exportFeature(): String = "export"

    private val exportConfig: JSONObject?
        get() = ConfigRepository.stored()?.optJSONObject("export")

    private val formatConfig: JSONObject?
        get() = exportConfig?.optJSONObject(key())

    /**
     * Whether files of this format may be made from imported files ([isImported]) or from designs:
     * as the configuration's "allowed_for" says ("imports", "designs"), else designs in every
     * format and imports in the formats a PDF converts to.
     */
    fun isAllowedFor(isImported: Boolean): Boolean {
        val allowed = formatConfig?.optJSONArray("allowed_for")
            ?: return if (isImported) this == PDF || this == JPG || this == PNG else true
        val kind = if (isImported) "imports" else "designs"
        return (0 until allowed.length()).any { allowed.optString(it) == kind }
    }

    /** Whether this format can be made from such a file ([isImported]) in [quality]. */
    fun isCompatible(isImported: Boolean, quality: String): Boolean =
        isAllowedFor(isImported) && (quality == defaultQuality || quality == this.quality)

    /**
     * Whether a download in [option] needs an upgrade: unless the configuration lists the option
     * among the format's free options ("free_options", or "free_options_pdf" for PDF files,
     * [isPdf]). Without a configuration, [strict] decides.
     */
    fun requiresUpgrade(isPdf: Boolean, option: String, strict: Boolean): Boolean {
        val format = formatConfig ?: return strict
        val free = format.optJSONArray(if (isPdf) "free_options_pdf" else "free_options")
            ?: format.optJSONArray("free_options")
            ?: return strict
        return (0 until free.length()).none { free.optString(it) == option }
    }

    /**
     * Whether [feature] is locked for the user: the configuration names the plan it needs
     * ("free", "pro", "pro_plus"), for [formatName] under "format_features" or else under
     * "features"; a feature that it does not name needs pro when [strict], else nothing. The
     * user's plan, [proAccess] and [proPlusAccess], is read only when it is needed.
     */
    fun isFeatureLocked(
        formatName: String,
        feature: String,
        strict: Boolean,
        proAccess: Lazy<Boolean>,
        proPlusAccess: Lazy<Boolean>
    ): Boolean {
        val export = exportConfig
        val plan = export?.optJSONObject("format_features")?.optJSONObject(formatName)?.optString(feature)?.ifEmpty { null }
            ?: export?.optJSONObject("features")?.optString(feature)?.ifEmpty { null }
            ?: if (strict) "pro" else "free"
        return when (plan) {
            "free" -> false
            "pro" -> !proAccess.value && !proPlusAccess.value
            else -> !proPlusAccess.value
        }
    }

    /**
     * Where a file [name] of this format is written: in [dir] when one is given, in the cache's
     * "shared" folder [forSharing], else in the device's public folder for its kind. The Uri is
     * set when the bytes go through the content resolver (the public folder on Android 10 and
     * later); else the File is written directly.
     */
    fun prepareOutput(context: Context, name: String, dir: File? = null, forSharing: Boolean = false): Pair<File, Uri?> {
        val fileName = fileName(name)
        return when {
            dir != null -> File(dir.also { it.mkdirs() }, fileName) to null
            forSharing -> File(File(context.cacheDir, "shared").also { it.mkdirs() }, fileName) to null
            else -> publicOutput(context, fileName)
        }
    }

    /** As [prepareOutput] in [folder]. */
    fun prepareFile(context: Context, name: String, folder: File?): Pair<File?, Uri?> = prepareOutput(context, name, folder)

    /**
     * Where a downloaded file [nameWithoutExtension] is written: in [directory], or in the public
     * folder when none. With [deviceUri], a file in [directory] is also given the app's content
     * URI, through which it is written and which other apps can read.
     */
    fun createOutput(context: Context, nameWithoutExtension: String, directory: File?, deviceUri: Boolean): Pair<File, Uri?> {
        if (directory == null) return publicOutput(context, fileName(nameWithoutExtension))
        val file = File(directory.also { it.mkdirs() }, fileName(nameWithoutExtension))
        return file to if (deviceUri) contentUri(context, file.also { it.createNewFile() }) else null
    }

    /**
     * A temporary file [name] of this format in [folder] and its URI: the app's content URI when
     * [contentUrl], else a file URI.
     */
    fun toTempUri(context: Context, name: String, folder: File, contentUrl: Boolean = true): Pair<File, Uri> {
        val file = File(folder.also { it.mkdirs() }, fileName(name))
        return file to if (contentUrl) contentUri(context, file) else Uri.fromFile(file)
    }

    private fun fileName(name: String) = if (name.endsWith(".$extension", true)) name else "$name.$extension"

    private fun contentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    private val publicDirectory: String
        get() = when {
            mimeType.startsWith("image") -> Environment.DIRECTORY_PICTURES
            mimeType.startsWith("video") -> Environment.DIRECTORY_MOVIES
            else -> Environment.DIRECTORY_DOWNLOADS
        }

    private fun publicOutput(context: Context, fileName: String): Pair<File, Uri?> {
        @Suppress("DEPRECATION")
        val file = File(Environment.getExternalStoragePublicDirectory(publicDirectory), fileName)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            file.parentFile?.mkdirs()
            return file to null
        }
        val collection = when {
            mimeType.startsWith("image") -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            mimeType.startsWith("video") -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, publicDirectory)
        }
        return file to context.contentResolver.insert(collection, values)
    }
}
