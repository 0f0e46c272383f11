package com.dorderio.core.util

import android.net.Uri
import android.util.Log
import java.io.File
import java.security.MessageDigest

/** The MD5 of the text in hex: a short name that stands for one path or address. */
val String.fileHash: String
    get() = MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** The cache folder for the files of [uri]: named after its host, so one site's files stay together. */
fun cacheFolderName(uri: String): String = Uri.parse(uri).host?.takeIf { it.isNotEmpty() } ?: "local"

/** The cache file name for [uri]: the hash of the address, with the extension of its file. */
fun cacheFileName(uri: String): String {
    val extension = Uri.parse(uri).lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() && it.length <= 5 }
    return if (extension == null) uri.fileHash else "${uri.fileHash}.$extension"
}

/** Deletes the file or folder with all it holds; a failure is logged. */
fun File.deleteSafe(): Boolean =
    try {
        deleteRecursively()
    } catch (e: SecurityException) {
        L.log(Log.WARN, e)
        false
    }
