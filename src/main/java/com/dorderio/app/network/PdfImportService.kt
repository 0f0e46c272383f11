package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.FileStatus
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.solrelix.dorderio.R
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Has the back-end ("pdf/import") make an editable design of the uploaded PDF whose address comes
 * under "item"; the design's answer goes out with the success event.
 */
class PdfImportService : NotificationService("prefsKeyPdfImportStatus", "cmdPdfImportProgress", "cmdPdfImportSuccess", "cmdPdfImportFail") {

    override val progressTitle: String get() = getString(R.string.loading)

    override fun handleIntent(intent: Intent) {
        val url = intent.getStringExtra("item") ?: return
        scope.launchIn {
            setBusy(url, true)
            showProgress(url, progressTitle)
            val (json, status) = withContext(ioDispatcher) {
                FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "pdf/import", MethodType.POST, JSONObject().put("url", url).toRequestBody(),
                    doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = true)
            }
            setBusy(url, false)
            if (json == null || status / 100 != 2) return@launchIn showFailed(null, url)
            dismiss(url)
            publish(successCommand, FileStatus(successCommand, url, notificationId(url), 100, finished = true, data = json.toString(), url = url))
        }
    }
}
