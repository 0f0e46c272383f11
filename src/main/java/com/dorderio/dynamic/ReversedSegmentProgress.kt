/*
 * Reports progress on reversing a segment through the service's progress notification, keyed by
 * path and labelled with the original file name.
 */
package com.dorderio.dynamic

import androidx.core.app.NotificationCompat
import java.io.File

/**
 * Notifications stay hidden here, and progress is treated as absolute.
 */
fun reversedSegmentProgress(
    service: VideoAssemblyService,
    path: String,
    originalFile: File,
    progress: Int,
    notificationBuilder: NotificationCompat.Builder?,
): NotificationCompat.Builder = service.showProgressNotification(
    path, originalFile.name,
    progress = progress,
    showNotifications = false, singleCountdown = true, absoluteProgress = true,
    builder = notificationBuilder
)
