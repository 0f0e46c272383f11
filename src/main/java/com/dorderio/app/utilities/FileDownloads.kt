package com.dorderio.app.utilities

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.dorderio.core.util.L

/**
 * Has the system's download manager fetch [url] into the app's Downloads folder (see
 * [downloadFolder]), under the last segment of the URL. Gives the download's id, or null when the
 * download could not be started.
 */
fun Context.downloadFile(url: String): Long? = try {
    val uri = Uri.parse(url)
    val name = uri.lastPathSegment?.takeIf { it.isNotEmpty() } ?: "download"
    val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    manager.enqueue(
        DownloadManager.Request(uri)
            .setTitle(name)
            .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, name)
    )
} catch (e: Exception) {
    L.log(Log.ERROR, e)
    null
}
