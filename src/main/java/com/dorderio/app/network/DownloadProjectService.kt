package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.model.FileStatus
import com.dorderio.app.utilities.downloadFolder
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.solrelix.dorderio.R
import java.io.File
import kotlinx.coroutines.withContext

/**
 * Downloads a design that the back-end rendered (its address under [EXTRA_URL]) into the
 * device's downloads, named [EXTRA_NAME]. A download that waits for the user to upgrade is
 * marked by [isUpgradePending]; the upgrade screen clears it.
 */
class DownloadProjectService : NotificationService("prefsKeyDownloadStatus", "cmdDownloadProgress", "cmdDownloadSuccess", "cmdDownloadFail") {

    override val progressTitle: String get() = getString(R.string.downloading)

    override fun handleIntent(intent: Intent) {
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        val name = intent.getStringExtra(EXTRA_NAME) ?: File(url.substringBefore('?')).name
        scope.launchIn {
            setBusy(url, true)
            showProgress(url, progressTitle)
            val file = withContext(ioDispatcher) { downloadFile(url, File(downloadFolder(), name)) }
            setBusy(url, false)
            if (file == null) return@launchIn showFailed(null, url, name = name)
            dismiss(url)
            publish(successCommand, FileStatus(successCommand, file.absolutePath, notificationId(url), 100, finished = true, message = file.name, url = url))
        }
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_NAME = "name"

        /** True while a download waits for the user to upgrade. */
        @JvmStatic
        var isUpgradePending = false
    }

    /** A size that a design is exported in for a target ([name]: "Instagram post"), [width] x [height] in [unit]. */
    data class PredefinedSize(val name: String, val width: Float, val height: Float, val unit: String) {
        /** Whether a page of [size] in [unit] already has this size. */
        fun matches(size: com.dorderio.app.model.Size, unit: String): Boolean = unit == this.unit && size.width == width && size.height == height
    }
}
