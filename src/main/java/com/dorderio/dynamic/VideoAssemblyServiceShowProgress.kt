/*
 * Updates the progress notification for a file by handing the file's name, fixed flags and the
 * caller's builder to notifyProgress, and returns the builder that notifyProgress gives back.
 */
package com.dorderio.dynamic

import androidx.core.app.NotificationCompat
import java.io.File

internal suspend fun VideoAssemblyService.showProgressNotification(
    path: String,
    file: File,
    progress: Int,
    notificationBuilder: NotificationCompat.Builder
): NotificationCompat.Builder {
    return notifyProgress(
        path,
        file.name,
        progress,
        isVideo = false,
        ongoing = true,
        onlyAlertOnce = true,
        builder = notificationBuilder,
        stopShouldHide = false
    )
}
