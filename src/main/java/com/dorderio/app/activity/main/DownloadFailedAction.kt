/*
 * Handles a failed export download on the given activity. It clears the in-progress download
 * notification, posts a warning notification under the same id, reports the failure to
 * FileNotificationService, and then starts the next queued export if one is waiting. The
 * notification's tap target and its contact action share one PendingIntent that opens
 * RedirectActivity at the issue-report target, tagged with the format key. Constructor fields
 * carry details captured when the download began, while the activity argument supplies the shared
 * download state.
 */
package com.dorderio.app.activity.main

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.solrelix.dorderio.R
import com.dorderio.app.RedirectActivity
import com.dorderio.app.model.Project
import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.SupportInfo
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.isNewNotificationStyle
import com.dorderio.core.base.res2FormattedString
import com.dorderio.core.base.res2String
import com.dorderio.core.util.ensureNotificationChannel
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.IntentFactory

internal class DownloadFailedAction(
    private val notificationId: Int,
    private val nameWithExtension: String,
    private val project: Project,
    private val export: DesignEditorActivity.PendingExport,
    private val owner: DesignEditorActivity,
    private val format: Format
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        with(activity) {
            // Cleared first so later progress updates, which go through downloadNotification, find
            // null and post nothing over this failure notice.
            downloadNotification = null

            val manager = androidx.core.app.NotificationManagerCompat.from(this)
            // The channel is ensured before notify because the builder below posts to the same
            // channel id, so the two strings must match.
            ensureNotificationChannel(this, "2.info", R.string.system.res2String())
            // Reusing notificationId replaces the progress notification instead of adding a second
            // one.
            manager.notify(
                notificationId,
                NotificationCompat.Builder(this, "2.info").apply {
                    setSmallIcon(android.R.drawable.stat_sys_warning)
                    setColor(accentColor(this@with))
                    setAutoCancel(true)
                    setOngoing(false)
                    setContentText(R.string.failed_to_download_s.res2FormattedString(nameWithExtension))
                    if (!isNewNotificationStyle())
                        setContentTitle(R.string.app_name_full.res2String())
                    // The notification id doubles as the request code, so different failed
                    // downloads keep separate PendingIntents.
                    val contentIntent = PendingIntent.getActivity(
                        this@with,
                        notificationId,
                        IntentFactory.create(
                            this@with,
                            RedirectActivity::class.java,
                            *arrayOf<Pair<String, Any?>>(
                                "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                                "item" to "${format.key()}_save_error"
                            )
                        ),
                        pendingIntentFlags()
                    )
                    setContentIntent(contentIntent)
                    addAction(
                        R.drawable.ic_send_24dp,
                        R.string.contact_s.res2FormattedString(SupportInfo.contactName()),
                        contentIntent
                    )
                }.build()
            )

            FileNotificationService.notifyFailed(this@DownloadFailedAction.project.encodedId(), nameWithExtension, export.toString())

            // peek leaves the queue unchanged here, and the next export is started on owner, not
            // on the activity argument.
            pendingEvents.peek()?.let { pendingExport ->
                owner.startVideoDownload(pendingExport)
            }
        }
    }
}
