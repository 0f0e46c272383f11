/*
 * Builds a PendingIntent that opens the finished file, or returns null when no installed activity
 * can handle it.
 */
package com.dorderio.dynamic

import android.app.PendingIntent
import com.dorderio.app.network.NotificationService
import com.dorderio.app.utilities.intentForFile
import com.dorderio.core.util.pendingIntentFlags
import java.io.File

internal suspend fun VideoAssemblyService.openFileIntent(
    file: File,
    path: String?
): PendingIntent? {
    val context = this
    val intentForFile = intentForFile(context, file, true)
    // path must be non-null in this branch, because its notification id serves as the request
    // code.
    return if (intentForFile.resolveActivity(context.getPackageManager()) != null) PendingIntent.getActivity(
        context,
        NotificationService.notificationId(path!!),
        intentForFile,
        pendingIntentFlags()
    ) else null
}
