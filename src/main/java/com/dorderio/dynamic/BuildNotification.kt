/*
 * Builds a job's first progress notification, tagged by path and titled with the file name, at
 * zero progress and cancellable by the user.
 */
package com.dorderio.dynamic

import androidx.core.app.NotificationCompat
import java.io.File

internal fun VideoAssemblyService.buildNotification(path: String, file: File): NotificationCompat.Builder =
    buildProgressNotification(tag = path, title = file.name, progress = 0, manualCancel = true)
