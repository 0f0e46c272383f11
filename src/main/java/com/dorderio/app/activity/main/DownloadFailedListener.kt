/*
 * Handles a failed export download. It clears the activity's progress notification, logs the event
 * and removes the head of the pending-event queue. When that entry is a PendingExport and a
 * project is loaded, it posts a warning whose tap and action both open RedirectActivity at the
 * report-issue target. It then reports the failure to FileNotificationService and starts the next
 * queued request.
 */
package com.dorderio.app.activity.main

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.SupportInfo
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.isNewNotificationStyle
import com.dorderio.core.base.res2FormattedString
import com.dorderio.core.base.res2String
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.ensureNotificationChannel
import com.dorderio.core.util.pendingIntentFlags
import com.solrelix.dorderio.R
import com.dorderio.core.util.IntentFactory
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal class DownloadFailedListener(
    val activity: DesignEditorActivity
) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        // Cleared first so DownloadProgressListener, which updates through this field, stops
        // touching the failed download's notification.
        activity.downloadNotification = null
        // Logs the payload text, or the event id when there is no payload.
        CoreUtils.d(Exception(data?.toString() ?: id))
        // poll removes the head even when it is not a PendingExport or no project is loaded, so
        // such an entry is dropped without a warning or retry.
        val req = activity.pendingEvents.poll()
        (req as? DesignEditorActivity.PendingExport)?.let { downloadRequest ->
            activity.project?.let { project ->
                val notificationId = NotificationService.notificationId(downloadRequest.toString())
                // A project titled "Poster" exported as png gives "Poster.png".
                val fileName = "${project.title}.${downloadRequest.format.extension}"
                val nm = androidx.core.app.NotificationManagerCompat.from(activity)
                // Must use the same channel id as the builder below.
                ensureNotificationChannel(activity, "2.info", R.string.system.res2String())
                val builder = NotificationCompat.Builder(activity, "2.info")
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setColor(accentColor(activity))
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentText(R.string.failed_to_download_s.res2FormattedString(fileName))
                // The app-name title is added only for the older notification style.
                if (!isNewNotificationStyle())
                    builder.setContentTitle(R.string.app_name_full.res2String())

                // For a png export this yields "png_save_error", passed as the "item" extra of the
                // report-issue redirect.
                val item = "${downloadRequest.format.extension}_save_error"
                // notificationId doubles as the request code, so failures with different ids get
                // separate PendingIntents rather than overwriting one another's extras.
                val contactIntent: PendingIntent =
                    PendingIntent.getActivity(
                        activity, notificationId,
                        IntentFactory.create(
                            activity, RedirectActivity::class.java,
                            "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                            "item" to item
                        ),
                        pendingIntentFlags()
                    )

                builder.setContentIntent(contactIntent)
                builder.addAction(
                    R.drawable.ic_send_24dp,
                    R.string.contact_s.res2FormattedString(SupportInfo.contactName()),
                    contactIntent
                )

                nm.notify(notificationId, builder.build())

                val projectId = project.encodedId()

                FileNotificationService.notifyFailed(projectId, fileName, downloadRequest.toString())

                // peek, not poll: the next request stays queued while its download starts.
                activity.pendingEvents.peek()?.let(activity::startVideoDownload)
            }
        }
    }
}
