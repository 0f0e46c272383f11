/*
 * Handles a file that the editor page hands over in a JSON payload. Data URLs go to the activity,
 * which saves them directly. Any other URL is queued with the system download manager into the
 * public Downloads folder, under the last segment of its path. A null payload does nothing.
 */
package com.dorderio.app.activity.main

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment

import com.solrelix.dorderio.R
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.Logger
import com.dorderio.core.base.ColorUtils
import com.dorderio.core.util.Logger as CoreLogger

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class DownloadFileListener(private val activity: DesignEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        p1?.let { j ->
            val url = j.getString("url")

            // A file that the page made itself comes as a data URL, which is written here.
            if (url.startsWith("data:")) {
                // The MIME type is the text between "data:" and the first semicolon, so
                // "data:application/pdf;base64,..." gives "application/pdf".
                val mimeType = url.substringAfter("data:").substringBefore(';')
                // If no Format has that MIME type, the file is saved as PDF.
                val format = Format.values().firstOrNull { it.mimeType == mimeType } ?: Format.PDF
                // If the payload has no name, the project title is used, and then "design" when
                // there is no project.
                activity.saveDownloadedFile(url, format, j.optString("name").ifEmpty { activity.project?.title ?: "design" })
                return
            }

            CoreLogger.debug("file caught: $url")

            Logger.log("Editor: File caught in catch file: $url")

            val uri = Uri.parse(url)
            // The file name is the text after the last separator in the URL path, so a path ending
            // in "/files/card.png" gives "card.png".
            val fileName = uri.path!!.substringAfterLast(File.separatorChar)

            val request = DownloadManager.Request(uri)
            request.setDescription(ColorUtils.format(R.string.s_download, AppConfig.appName()))
            request.setTitle(fileName)
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileName)
            val manager = activity.downloadManager
            manager.enqueue(request)
        }
    }
}
