package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchIn
import com.solrelix.dorderio.R
import java.io.File

/**
 * Uploads an assembled video (the intent's "item", a path) to the video assets of a brand kit
 * ("argBrandKitContext", by ordinal), in the folder "argFolderId"; the lists hear of the new asset
 * ("cmdVideoUploadedToBrandKit", with "argUseInEditorAfterUploadToBrandKit" as its flag).
 */
class VideoUploadService : NotificationService("prefsKeyVideoUploadStatus", "cmdVideoUploadProgress", "cmdVideoUploadSuccess", "cmdVideoUploadFail") {
    override fun handleIntent(intent: Intent) {
        val path = intent.getStringExtra("item") ?: return
        val brandKitContext = BrandKitContext.values().getOrNull(intent.getIntExtra("argBrandKitContext", -1)) ?: return
        val folderId = intent.getLongExtra("argFolderId", 0L)
        val file = File(path)
        setBusy(path, true)
        showProgress(path, file.name)

        scope.launchIn(ioDispatcher) {
            val endpoint = BrandKitAssetType.VIDEO.endpoint(brandKitContext.isCompany, longArrayOf()) +
                if (folderId != 0L) "?folder_id=$folderId" else ""
            val asset = uploadFile(file, "video/mp4", endpoint)
            if (asset == null) {
                showFailed(null, path, name = file.name)
                return@launchIn
            }
            showActionRequired(path, getString(R.string.finished), FileAction.OPEN, null, isExtra = false)
            setBusy(path, false)
            Event("cmdVideoUploadedToBrandKit", asset.toString(), flag = intent.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false)).send(0L)
        }
    }
}
