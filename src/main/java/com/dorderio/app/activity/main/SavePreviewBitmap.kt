/*
 * Writes the canvas bitmap as a JPEG at quality 90 into the restricted template cache directory,
 * named after the page id, then stores the current page paired with that file's URI as the pending
 * page change.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import com.dorderio.app.model.Page
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.core.util.toUri
import java.io.File
import java.io.FileOutputStream

private suspend fun DesignEditorActivity.savePreviewBitmap(
    page: Page,
    canvasBitmap: Bitmap
) {
    val file = File(RestrictedTemplate.cacheDir(), "${page.id}.jpg")

    FileOutputStream(file).use {
        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        // Recycled right after compressing, so the caller's bitmap can't be used afterwards.
        canvasBitmap.recycle()
    }

    pendingPageChange = currentPage to file.toUri().toString()
}
