package com.dorderio.core.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Finds the files behind media uris; reads of media files lock on it. */
object MediaProvider {
    /**
     * The name and the file of the media at [uri]. A file uri gives its own file. Any other uri gives,
     * when [copy] is true, a copy of its content in the program's cache, and else the file of its path.
     */
    fun resolve(uri: Uri, context: Context, copy: Boolean): Pair<String?, File> {
        if (uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == null)
            return uri.lastPathSegment to File(uri.path.orEmpty())

        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment

        if (!copy) return name to File(uri.path.orEmpty())

        val folder = File(context.cacheDir, "media").apply { mkdirs() }
        val file = File(folder, name?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: Integer.toHexString(uri.hashCode()))
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return name to file
    }
}
