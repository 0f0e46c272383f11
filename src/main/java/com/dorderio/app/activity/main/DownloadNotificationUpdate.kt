/*
 * Refreshes the running download notification with the file name and a downloading title, then
 * reposts it under notificationId. If the activity's downloadNotification is null, nothing is
 * built or posted.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.base.res2String
import com.dorderio.core.util.setNotificationTitle

internal class DownloadNotificationUpdate(
    private val nameWithExtension: String,
    private val notificationId: Int
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        with(activity) {
            downloadNotification?.setContentText(nameWithExtension)?.setNotificationTitle(
                R.string.downloading_file.res2String()
            )
            val manager = androidx.core.app.NotificationManagerCompat.from(this)
            downloadNotification?.build()?.let { notification ->
                manager.notify(notificationId, notification)
            }
        }
    }
}
