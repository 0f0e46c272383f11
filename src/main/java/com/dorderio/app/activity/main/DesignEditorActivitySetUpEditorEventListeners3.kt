/*
 * Takes a file the editor passes on and downloads it by its "url" through the activity. It logs
 * the url, then posts a download or failure notification keyed by the url and its derived file
 * name.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.utilities.downloadFile
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.toFileName
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivitySetUpEditorEventListeners3(val activity: DesignEditorActivity) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override operator fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        // A null payload does nothing, and a payload without "url" throws JSONException.
        data?.let {
            val url = it.getString("url")
            val fileName = url.toFileName()

            CoreUtils.e("Editor: File caught in catch file: $url")

            // Success is judged only by downloadFile returning non-null.
            if (activity.downloadFile(url) != null) {
                FileNotificationService.notifyDownload(url, fileName)
            } else {
                FileNotificationService.notifyFailed(url, fileName, url)
            }
        }
    }
}
