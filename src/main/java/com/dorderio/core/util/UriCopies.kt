package com.dorderio.core.util

import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * Copies the file at [uri] into [folder] (or [fallbackFolder] when [folder] can't be written),
 * named [name], else by the name it shows ([useDisplayName]) or its path's last part; a file of that
 * name is kept unless [replace]. [onCopying] hears the name before the copy starts, on the caller's
 * thread; [onError] hears why a copy failed. The copy (null when the file can't be read) comes back
 * with its name.
 */
suspend fun FragmentActivity.copyUriToFolder(
    name: String?,
    uri: Uri,
    folder: File,
    replace: Boolean,
    useDisplayName: Boolean,
    onCopying: ((FragmentActivity, String) -> Unit)?,
    onError: ((Throwable) -> Unit)?,
    fallbackFolder: File
): Pair<File?, String> {
    val shownName = name ?: (if (useDisplayName) displayName(uri) else null) ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    onCopying?.invoke(this, shownName)
    val file = withContext(ioDispatcher) {
        try {
            val target = (if (folder.mkdirs() || folder.canWrite()) folder else fallbackFolder.apply { mkdirs() })
                .let { dir -> if (replace) File(dir, shownName) else freeFile(dir, shownName) }
            contentResolver.openInputStream(uri)?.use { input -> target.outputStream().use { input.copyTo(it) } } ?: return@withContext null
            target
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            onError?.invoke(t)
            null
        }
    }
    return file to shownName
}

private fun FragmentActivity.displayName(uri: Uri): String? = try {
    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0)?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." } else null
    }
} catch (e: Exception) {
    null
}

/** [name] in [dir], or "name (2)" and so on when a file of that name is there. */
private fun freeFile(dir: File, name: String): File {
    var file = File(dir, name)
    var i = 2
    while (file.exists()) file = File(dir, "${name.substringBeforeLast('.')} (${i++})" + if (name.contains('.')) ".${name.substringAfterLast('.')}" else "")
    return file
}
