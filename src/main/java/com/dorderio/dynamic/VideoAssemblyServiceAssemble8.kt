/*
 * Stores one finished bitmap, turns the count of collected bitmaps into a percentage and reports
 * it: progressForBitmap updates the shared map under the mutex, then showProgress receives the
 * result.
 */
package com.dorderio.dynamic

import androidx.core.app.NotificationCompat
import com.dorderio.app.model.EditorElement
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import java.io.File

internal suspend fun VideoAssemblyService.assemble8(
    mutex: Mutex,
    bitmapFiles: MutableMap<EditorElement, File>,
    element: EditorElement,
    finishedBitmapProgress: Double,
    maxBitmapProgress: Int,
    cancelled: Ref.BooleanRef,
    file: File,
    progressUpdated: BooleanArray,
    path: String,
    notificationBuilder: NotificationCompat.Builder,
    bitmapFile: File
) {
    // Runs first, so the reported value already counts this bitmap.
    val progressForBitmap = progressForBitmap(mutex, bitmapFiles, element, bitmapFile, finishedBitmapProgress, maxBitmapProgress)
    // toInt truncates, so a value of 37.9 is shown as 37.
    VideoAssemblyService.showProgress(
        cancelled,
        this,
        file,
        progressUpdated,
        path,
        notificationBuilder,
        progressForBitmap.toInt()
    )
}
